final class SharedTables {
	// NPC nodes in ClientConstants.activeList, mirrored in CameraState.entities
	static int activeCount;
	// base-37 name characters
	static final char[] charTable = "_abcdefghijklmnopqrstuvwxyz0123456789".toCharArray();
}
