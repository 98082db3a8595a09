/**
 * Caches decoded BitMasks entries in a 16-slot keyed table and loads missing ones from an
 * OpcodeCache archive when they are asked for. Static counters record how often each method runs.
 * getEntry is the read path. removeFromCache, clearCache and reset thin out or empty the table,
 * each while holding the table's lock, and archive reads lock the archive instead. The static
 * pruneEntries compacts a refresher's entry list against two tiles of a location grid.
 */
final class ConfigKeyTableK {
	private KeyedCache table = new KeyedCache(16);
	private OpcodeCache archive;
	static int clearCount;
	static int flushCount;
	static OpcodeCache sharedArchive;
	static int spareCount;
	static int putCount;
	static int checkCount;
	static int getCount;

	final void removeFromCache(byte mode, int key) {
		synchronized (table) {
			table.trim(key, mode + 14657);
		}
		if (mode != -74) {
			getEntry(-55, -35);
		}
		putCount++;
	}

	static final boolean hasOpaqueFlag(int key, int mode, int opacity) {
		int spare = 75 % ((-36 - mode) / 52);
		checkCount++;
		// Only bit 0x400 of key decides the result; opacity is never read.
		if ((key & 0x400) == 0) {
			return false;
		}
		return true;
	}

	final BitMasks getEntry(int archiveIdx, int entryIdx) {
		getCount++;
		BitMasks entry;
		synchronized (table) {
			// The table is keyed by entryIdx alone.
			entry = (BitMasks) table.get(entryIdx, -56);
		}
		if (entry != null) {
			return entry;
		}
		byte[] blob;
		synchronized (archive) {
			blob = archive.getFile(archiveIdx, entryIdx);
		}
		// A missing file still yields an empty BitMasks, and it is cached, so later calls for that
		// index skip the archive read.
		entry = new BitMasks();
		if (blob != null) {
			entry.decode((byte) 115, new StreamBuffer(blob));
		}
		synchronized (table) {
			table.put(entryIdx, true, entry);
		}
		return entry;
	}

	final void clearCache(int mode) {
		synchronized (table) {
			table.clear(false);
			if (mode != -22751) {
				// The nested call re-enters the table monitor, which Java allows for the thread
				// already holding it, and it bumps clearCount a second time.
				clearCache(-22751);
			}
		}
		clearCount++;
	}

	public static void releaseArchive(int mode) {
		sharedArchive = null;
		int spare = 111 / (-mode / 58);
	}

	// Drops entries that are found on neither of the two tiles.
	static final void pruneEntries(GameClientRefresher refresher, int plane, int x, int y, int key, int padding) {
		refresher.count = 0;
		int idx;
		for (idx = 0; idx < 4; idx++) {
			if (refresher.entries[idx] != null) {
				refresher.count++;
			}
		}
		idx = 0;
		while (idx < refresher.count) {
			// Each grid cell packs one-based 16-bit indices into easingCurves; for example
			// 0x00030001 yields easingCurves[0] and then easingCurves[2], and the scan stops when
			// the remaining value is zero.
			long odd = ImageCache.locIndexGrid[plane][x][y];
			while (true) {
				if (odd == 0L) {
					long even = ImageCache.locIndexGrid[plane][key][padding];
					EasingCurve evens;
					do {
						if (even == 0L) {
							for (int i = idx; i < refresher.count - 1; i++) {
								refresher.entries[i] = refresher.entries[i + 1];
							}
							refresher.count--;
							// Shifting left moves the next entry into slot idx, so idx is
							// decremented here and the idx++ after the loop leaves it unchanged.
							idx--;
							break;
						}
						evens = ItemDefinition.easingCurves[(int) ((even & 65535L) - 1L)];
						even >>>= 16;
					} while (evens.light != refresher.entries[idx]);
				} else {
					EasingCurve odds = ItemDefinition.easingCurves[(int) ((odd & 65535L) - 1L)];
					odd >>>= 16;
					if (odds.light != refresher.entries[idx]) {
						continue;
					}
				}
				idx++;
				break;
			}
		}
	}

	final void reset(byte seed) {
		flushCount++;
		synchronized (table) {
			int spare = -114 / ((64 - seed) / 42);
			table.flushSoft(true);
		}
	}

	ConfigKeyTableK(CacheEntry source, int unused, OpcodeCache cacheRef) {
		archive = cacheRef;
		archive.getFileCount(30, 0);
	}
}
