/** The enum config loader of index 2 (group 8, one file per enum), made at loading stage 22; enums are cached. */
final class ProgressTracker {
	private final OpcodeCache archive;
	private final KeyedCache cache = new KeyedCache(128);

	ProgressTracker(CacheEntry game, int language, OpcodeCache archive) {
		this.archive = archive;
		// Group 8 is requested at construction, so later getFile calls can find it.
		this.archive.loadGroup(8, 0);
	}

	/** Enum id, read on first use; a missing file gives an empty enum. */
	final SettingsStore getEnum(int guard, int id) {
		SettingsStore entry;
		// The cache and the archive are locked separately, so two threads may decode the same
		// enum; the later put stays.
		synchronized (cache) {
			entry = (SettingsStore) cache.get(id, -124);
		}
		if (entry != null)
			return entry;
		byte[] data;
		synchronized (archive) {
			data = archive.getFile(8, id);
		}
		entry = new SettingsStore();
		if (data != null)
			entry.readSettings((byte) -77, new StreamBuffer(data));
		synchronized (cache) {
			// Empty enums are cached too, so a missing file is not asked for again.
			cache.put(id, true, entry);
		}
		return entry;
	}
}
