final class NpcStore {
	// NpcNode per npc index.
	static HashTable npcTable = new HashTable(64);

	// Copies the npc nodes of the table into out (as many as fit); returns how many.
	static final int toArray(NpcNode[] out) {
		int count = 0;
		// Stops once out is full, so any further nodes are left out.
		for (LinkedNode node = npcTable.first(0); node != null && count < out.length; node = npcTable.next(0)) {
			out[count++] = (NpcNode) node;
		}
		return count;
	}
}
