/**
 * Keeps decoded CachedFile objects keyed by an int token in a KeyedCache, and fills misses from
 * group 11 of an OpcodeCache, which the constructor loads up front. A miss reads raw bytes and
 * decodes them through a StreamBuffer into a new CachedFile, then stores it; the file is stored
 * even when empty because no bytes came back. Each lock guards one cache at a time, and no lock is
 * held inside another.
 */
final class ArchiveCache2 {
    private KeyedCache cache = new KeyedCache(64);
    private OpcodeCache opcodeCache;
    static int[] scratch;
    static int putCount;
    static int flushCount;
    static int getCount;
    static int resetCount;

    final void put(int bits, int token) {
        synchronized(cache) {
            int unused = 10 / ((-5 - bits) / 50);
            cache.trim(token, 14583);
        }

        putCount++;
    }

    final void flush(byte dummy) {
        flushCount++;
        synchronized(cache) {
            cache.clear(true);
        }

        // A dummy below 41 triggers one more call with 111, which ends the recursion, so the cache
        // is cleared and counted twice.
        if(dummy < 41) {
            flush((byte)111);
        }

    }

    final CachedFile get(int token, int dummy) {
        getCount++;
        CachedFile cached;
        synchronized(cache) {
            cached = (CachedFile)cache.get(token, -75);
        }

        if(cached != null) {
            return cached;
        } else {
            byte[] buf;
            synchronized(opcodeCache) {
                buf = opcodeCache.getFile(11, token);
            }

            CachedFile file = new CachedFile();
            if(buf != null) {
                file.decode(dummy + 4042, new StreamBuffer(buf));
            }

            synchronized(cache) {
                cache.put(token, true, file);
            }

            // Any dummy other than -3934 clears the whole cache, including the entry just stored.
            if(dummy != -3934) {
                flush((byte)111);
            }

            return file;
        }
    }

    public static void clearScratch(byte dummy) {
        if(dummy != -93) {
            scratch = null;
        }

        scratch = null;
    }

    final void reset(byte dummy) {
        resetCount++;
        if(dummy == -51) {
            synchronized(cache) {
                cache.flushSoft(false);
            }
        }

    }

    ArchiveCache2(CacheEntry entry, int bits, OpcodeCache opcodeCache) {
        this.opcodeCache = opcodeCache;
        if(this.opcodeCache != null) {
            this.opcodeCache.loadGroup(11, 0);
        }

    }

    static {
        scratch = new int[2];
    }
}
