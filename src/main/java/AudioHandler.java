/** The server connection, the cache's random-data file and a few loose audio/view values. */
final class AudioHandler {
	static OpcodeTable65 connection;
	static CachedFileBuffer dataFile;
	static int deferredDragMode;
	static Object pendingView;
	static int[] umIds;
}
