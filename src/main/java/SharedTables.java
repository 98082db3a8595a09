final class SharedTables {
	// The number of npcs: the nodes of NpcStore.npcTable, mirrored in CameraState.entities
	static int activeCount;
	// base-37 name characters
	static final char[] charTable = "_abcdefghijklmnopqrstuvwxyz0123456789".toCharArray();
}
