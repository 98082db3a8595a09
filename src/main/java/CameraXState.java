/** Count of the string variables (config group 15 of index 2), and the camera's x and highlight colour. */
final class CameraXState {
	static int cameraX;
	static int highlight;
	static IncomingPacket incomingOpcode = new IncomingPacket(111, -2);
	int count;

	/**
	 * Only the archive is read here; game and language are not kept.
	 */
	CameraXState(CacheEntry game, int language, OpcodeCache archive) {
		// Counted once, at construction, so files added to group 15 later are not seen.
		count = archive.getFileCount(15, 0);
	}
}
