/**
 * The varp type loader (config group 16 of index 2): count types, each a MapBaseY decoded once.
 * Shared statics: the scene dirty flag and the state value set by SequenceFrame.
 */
final class SceneState {
	static final int GROUP = 16;
	static boolean dirty;
	static int stateValue;
	int count;
	private final OpcodeCache archive;
	private final KeyedCache cache = new KeyedCache(64);

	SceneState(CacheEntry context, int language, OpcodeCache archive) {
		this.archive = archive;
		// The type count is read once at construction. Files added to the archive later are not
		// counted.
		this.count = archive.getFileCount(GROUP, 0);
	}

	final MapBaseY get(int id, byte check) {
		MapBaseY type;
		synchronized (cache) {
			// Cache hits return the same object on every call.
			type = (MapBaseY) cache.get(id, -126);
		}
		if (type != null) {
			return type;
		}
		byte[] data;
		synchronized (archive) {
			// The archive lock is separate from the cache lock, so a read from the archive never
			// holds up cache hits.
			data = archive.getFile(GROUP, id);
		}
		type = new MapBaseY();
		// A missing file still gives a default type. That type is cached, so the archive is not
		// read again for that id.
		if (data != null) {
			type.decodeAppearanceBlock(new StreamBuffer(data), 87);
		}
		synchronized (cache) {
			cache.put(id, true, type);
		}
		return type;
	}

	/** Whether the type flags share a bit with the mask (the material-flag test of GlStateUtil.matchesFlags). */
	static boolean hasFlags(byte guard, int mask, int flags) {
		// Any shared bit is enough: mask 6 with flags 4 gives true, and a mask of 0 always gives
		// false.
		return (mask & flags) != 0;
	}
}
