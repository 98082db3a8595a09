import java.io.File;
import java.io.IOException;

/**
 * Opens the disk cache (main_file_cache.dat2 with one .idx file per index, .idx255 for the
 * reference tables) in the cache folder and builds each index's archive over it.
 */
final class IndexOpener {
	/**
	 * All indexes share one data file, and each index has its own .idx file.
	 */
	private static CachedFileBuffer dataFile;
	/**
	 * 256 slots: indexes 0-254 plus 255 for the reference tables.
	 */
	private static FileCache[] caches = new FileCache[256];

	private static File folder;

	/** The cache folder: cachedir's game cache folder, else the temp folder. */
	static final synchronized File cacheFolder() {
		// Set once. The method is synchronized so concurrent callers all see the same folder.
		if (folder == null) {
			String path = cachedir.findgamecachedir();
			folder = path == null ? new File(System.getProperty("java.io.tmpdir"), "cache") : new File(path);
			// The result is ignored. If the folder cannot be made, opening the files throws and
			// openCache returns null.
			folder.mkdirs();
		}
		return folder;
	}

	/** The disk store of index (255 for the reference tables); null if the files cannot be opened. */
	static final synchronized FileCache openCache(int index) {
		// Each index gets one FileCache, which repeated calls share.
		if (caches[index] != null)
			return caches[index];
		try {
			File folder = cacheFolder();
			// Opened on the first call only and shared by every index's FileCache.
			if (dataFile == null)
				dataFile = new CachedFileBuffer(new DiskStore(new File(folder, "main_file_cache.dat2"), "rw", 1048576000L), 5200, 0);
			CachedFileBuffer indexFile = new CachedFileBuffer(new DiskStore(new File(folder, "main_file_cache.idx" + index), "rw", 1048576L), 6000, 0);
			caches[index] = new FileCache(index, dataFile, indexFile, index == 255 ? 500000 : 1000000);
		} catch (IOException e) {
			// caches[index] stays null, so a later call tries to open the files again.
			return null;
		}
		return caches[index];
	}

	/**
	 * The archive of index, checked against the checksum table (loading stage 3 must have read
	 * it). lowPriority fetches its groups on the normal queue; readMode is the archive's
	 * starting OpcodeCache.readMode.
	 */
	static final OpcodeCache openIndex(int index, int guard, boolean keepPacked, boolean lowPriority, int readMode) {
		// openCache may return null. The provider then works without a disk copy and fetches
		// everything.
		IndexProvider provider = ArchiveHolder3.archiveIndex.createProvider(index, openCache(index), lowPriority);
		// Registered so loading progress can be read per index through getValue.
		ScoreTable.scores[index] = provider;
		return new OpcodeCache(provider, keepPacked, readMode);
	}
}
