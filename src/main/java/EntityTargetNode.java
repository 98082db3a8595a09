/**
 * Linked node holding an actor target with start and end coordinates; its static helpers move
 * loading stage 6 to 7 and reset NPC tracking on region mode changes.
 */
final class EntityTargetNode extends LinkableNode {
	Actor target;
	int startX;
	int startY;
	int endX;
	int endY;
	static int stateChangeCount;
	static int regionChangeCount;

	static final void advanceState(int i) {
		stateChangeCount++;
		int unused = 76 / ((i + 20) / 46);
		if (LoadingState.stage == 6)
			LoadingState.stage = 7;
	}

	static final void onRegionChange(int i) {
		regionChangeCount++;

		// NPC lists are cleared for modes 1 and 3, and on any switch into or out of mode 0.
		if (RegionMode.current == 1
				|| RegionMode.current == 3
				|| (RegionModeHistory.lastMode != RegionMode.current
						&& (RegionMode.current == 0
								|| RegionModeHistory.lastMode == 0))) {
			NpcList.npcsInScreenCount = 0;
			NpcUpdateState.pendingCount = 0;
			NpcStore.npcTable.clear(-1);
		}
		// The mode is stored so the next call can detect a change.
		RegionModeHistory.lastMode = RegionMode.current;
		if(i <= 21) {
			advanceState(-66);
		}
	}
}
