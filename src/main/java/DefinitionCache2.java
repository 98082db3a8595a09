/**
 * Loads LocDefinition entries by id from primaryStore and memoizes them in entryCache. Three more
 * KeyedCaches (detail, preload and idle) are cleared, trimmed or soft-flushed together with
 * entryCache. Each cache access is synchronized on that cache object. Setting preloadEnabled or
 * detailEnabled to a new value clears the caches, since what loadEntry keeps in an entry depends
 * on preloadEnabled. The static counters only tally calls.
 */
final class DefinitionCache2 {

	boolean preloadEnabled;
	private KeyedCache entryCache;
	KeyedCache idleCache;
	KeyedCache detailCache;
	KeyedCache preloadCache;
	OpcodeCache secondaryStore;
	private OpcodeCache primaryStore;
	int loadLevel;
	boolean detailEnabled = false;

	static int resetCount;
	static int flushCount;
	static int initCount;
	static int clearCount;
	static IncomingPacket incomingPacket = new IncomingPacket(77, 2);
	static int loadCount;
	static int preloadCount;
	static int markCount;
	static int removeCount;
	static int detailCount;
	static int idleCount;
	static int hitCount = 0;

	static int opcodeState = 0;

	/**
	 * Hands PixelFormat.pendingRequest to ModelVariant.applyRequest when SharedState.frameCounter
	 * is 1, or calls RequestQueue.processRequest with i and j when it is 2, and does neither for
	 * any other value. Afterwards the request and the counter are reset, so each pending request
	 * is handled at most once.
	 */
	static final void applyPendingRequest(int i, byte b, int j) {
		flushCount++;
		if (b != -8)
			releaseOpcodes(120);
		if (SharedState.frameCounter == 1)
			ModelVariant.applyRequest(PixelFormat.pendingRequest, i, -85, j);
		else if (SharedState.frameCounter == 2)
			RequestQueue.processRequest(j, (byte) -52, i);
		PixelFormat.pendingRequest = null;
		SharedState.frameCounter = 0;
	}

	final void clearAllCaches(int i) {
		// throws ArithmeticException when (-37 - i) / 42 is zero
		int guard = -19 % ((-37 - i) / 42);
		// Each cache is locked only while it is being cleared, one after another, so readers of
		// one cache are not blocked by the others. Example for the guard: i = -122 gives (-37 +
		// 122) / 42 = 2.
		synchronized (entryCache) {
			entryCache.clear(false);
		}
		clearCount++;
		synchronized (detailCache) {
			detailCache.clear(false);
		}
		synchronized (preloadCache) {
			preloadCache.clear(false);
		}
		synchronized (idleCache) {
			idleCache.clear(false);
		}
	}

	/**
	 * Starts entryCache at 64 entries, detailCache at 500, preloadCache at 30 and idleCache at 50.
	 */
	DefinitionCache2(CacheEntry cacheEntry, int i, boolean bl,
			OpcodeCache primaryStore, OpcodeCache secondaryStore) {
		entryCache = new KeyedCache(64);
		detailCache = new KeyedCache(500);
		preloadCache = new KeyedCache(30);
		idleCache = new KeyedCache(50);
		preloadEnabled = bl;
		this.primaryStore = primaryStore;
		this.secondaryStore = secondaryStore;
		if (this.primaryStore != null) {
			// The last group index is one less than the count, so 10 groups load group 9.
			int lastGroup = -1 + this.primaryStore.getGroupCount((byte) 127);
			this.primaryStore.loadGroup(lastGroup, 0);
		}
	}

	/**
	 * Swaps in a new, empty entryCache of the given size, so every definition loaded before is
	 * decoded again from primaryStore on its next request.
	 */
	final void initEntryCache(byte b, int cacheSize) {
		initCount++;
		if (b <= 18)
			secondaryStore = null;
		entryCache = new KeyedCache(cacheSize);
	}

	/**
	 * Unlike clearAllCaches, this leaves entryCache and its decoded definitions in place.
	 */
	final void resetCaches(int i, int loadLevel) {
		this.loadLevel = loadLevel;
		resetCount++;
		synchronized (detailCache) {
			detailCache.clear(false);
		}
		synchronized (preloadCache) {
			if (i != 0)
				releaseOpcodes(4);
			preloadCache.clear(false);
		}
		synchronized (idleCache) {
			idleCache.clear(false);
		}
	}

	final void setDetailEnabled(int i, boolean enable) {
		detailCount++;
		// True exactly when enable differs from detailEnabled, so passing the current value clears
		// nothing.
		if ((!detailEnabled ? 1 : 0) != (!enable ? 1 : 0)) {
			detailEnabled = enable;
			clearAllCaches(-122);
			if (i != 21272)
				preloadCache = null;
		}
	}

	/**
	 * On a miss the entry is decoded from primaryStore and then cached. An id with no stored file
	 * still yields a cached entry that holds only defaults and the postDecode results. The lookup
	 * and the put are separate locked blocks, so two threads that miss the same id can both decode
	 * it, and the later put wins.
	 */
	final LocDefinition loadEntry(int id, byte b) {
		loadCount++;
		if (b <= 63)
			applyPendingRequest(108, (byte) -8, -112);
		LocDefinition entry;
		synchronized (entryCache) {
			entry = (LocDefinition) entryCache.get(id, -28);
		}
		if (entry != null)
			return entry;
		byte[] data;
		synchronized (primaryStore) {
			// The group and file numbers are both derived from id by these two helpers.
			data = (primaryStore.getFile(ArchiveKeyMath.upperByteOf(56, id),
					ArchiveFileMath.toUnsignedByte(20, id)));
		}
		entry = new LocDefinition();
		entry.id = id;
		entry.loader = this;
		if (data != null)
			entry.decode(new StreamBuffer(data), -3);
		entry.postDecode(0);
		if (entry.clearsState) {
			entry.stateFlag = false;
			entry.stateValue = 0;
		}
		// Without preload, strippable entries drop their extra value and string tables before they
		// are cached.
		if (!preloadEnabled && entry.strippable) {
			entry.extraValues = null;
			entry.extraStrings = null;
		}
		synchronized (entryCache) {
			entryCache.put(id, true, entry);
		}
		return entry;
	}

	final void removeEntry(int i, byte b) {
		removeCount++;
		synchronized (entryCache) {
			entryCache.trim(i, 14583);
		}
		synchronized (detailCache) {
			detailCache.trim(i, 14583);
			// Reached while detailCache is held. Any clear that follows locks detailCache again,
			// which Java monitors allow for the same thread.
			if (b <= 69)
				setPreloadEnabled(false, -30);
		}
		synchronized (preloadCache) {
			preloadCache.trim(i, 14583);
		}
		synchronized (idleCache) {
			idleCache.trim(i, 14583);
		}
	}

	public static void releaseOpcodes(int i) {
		incomingPacket = null;
		if (i != -3)
			opcodeState = -100;
	}

	final void setPreloadEnabled(boolean enable, int i) {
		preloadCount++;
		if (i != 30)
			loadLevel = -114;
		// Only a real change clears the caches, so repeated calls with the same value keep the
		// cached entries.
		if (enable != preloadEnabled) {
			preloadEnabled = enable;
			clearAllCaches(i + 81);
		}
	}

	/**
	 * Calls flushSoft(true) on all four caches, in the same order that clearAllCaches uses.
	 */
	final void markAllStale(int i) {
		synchronized (entryCache) {
			entryCache.flushSoft(true);
			if (i <= 74)
				loadLevel = 5;
		}
		markCount++;
		synchronized (detailCache) {
			detailCache.flushSoft(true);
		}
		synchronized (preloadCache) {
			preloadCache.flushSoft(true);
		}
		synchronized (idleCache) {
			idleCache.flushSoft(true);
		}
	}
}
