/**
 * Linked entry type with static state. updateActors walks the pending sub-entry queue, unlinking
 * entries that have a slot and refreshing the rest that lie inside the map bounds.
 */
final class StatusEntry extends LinkableNode {
	static StatusIndex[] statuses;
	int frameIndex;
	String label;
	int fromX;
	int fromY;
	int deltaX;
	int deltaY;
	int ageCounter;
	static int resetValue = 0;
	static long timestamp;
	static int tickCount = 0;
	static int pendingCount = 0;
	static float scale = 0.0F;

	static KeyedCache table = new KeyedCache(4);

	static final void updateActors(byte minimum) {
		tickCount++;
		if (minimum >= -119)
			resetValue =  -100;
		PendingSubEntry pending =
		(PendingSubEntry) PendingSubEntry.queue.cursorFirst((byte) 80);
		while (pending != null) {
			// ~slotIndex != 0 is the same test as slotIndex != -1.
			if (~(pending).slotIndex != 0) {
				pending.unlink(30604);
			} else {
				pending.state = 0;
				if ((pending.posX >= 0) && (pending.posY >= 0) && (MapWidthHolder.mapWidth > pending.posX)
						&& (pending.posY < MapHeightHolder.mapHeight))
					ConfigKeyTableAASub1.updateSubEntry((pending), (byte) -54);
			}
			pending = (PendingSubEntry) PendingSubEntry.queue.cursorNext(-20740);
		}
	}

	public static void clearCaches(int unreference) {
		statuses = null;
		// The recursive call passes 2162, so it nulls both fields and does not recurse again.
		if (unreference != 2162)
			clearCaches(2162);
		table = null;
	}

	public StatusEntry() {
	}
}
