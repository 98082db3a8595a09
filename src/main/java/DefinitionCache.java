/**
 * Loads overlay definitions on demand from an OpcodeCache and keeps them in a 64-slot KeyedCache
 * keyed by id. Each read or change of the table, and each file fetch, is done inside a
 * synchronized block on that object. getDefinition is the main path: table lookup, then on a miss
 * a file fetch, decode, postDecode and insert. remove, clearCache and flushCache act on the same
 * table. The static helpers decode a light entry from a stream, queue a ClearKeyEvents request and
 * test a bit mask; they share only counters and static fields with the cache.
 */
final class DefinitionCache {
	static CacheEntry alternateMode = new CacheEntry("alternate", 1);
    static int[] shapeCounts = ShapeFaceSides.overlayCounts();
    static String[] names = new String[5];
    private KeyedCache configKeyTable = new KeyedCache(64);
    private OpcodeCache opcodeCache;
    int pendingCount = 0;
    static int queueCount;
    static int flushCount;
    static int flagTable[] = { 4, 2, 1, 1, 2, 2, 3, 1, 3, 3, 3, 2, 0 };
    int recordCount;
    static int removeCount;
    static int maskCount;
    static int clearCount;
    static int getCount;
    static CacheEntry defaultEntry = new CacheEntry("stellardawn", 1);
    static int decodeCount;

    final void remove(int i, byte b) {
        synchronized (configKeyTable) {
            configKeyTable.trim(i, 14583);
        }
        removeCount++;
        int unused = -83 % ((-25 - b) / 47);
    }

    static final boolean hasFlag(int kbidx, int flagBits, int check) {
        if (check != 0)
            names = null;
        maskCount++;
        // True when any of bits 7, 14 or 19 is set in flagBits; kbidx plays no part.
        if ((flagBits & 0x84080) == 0)
            return false;
        return true;
    }

    public static void releaseStatics(int i) {
        names = null;
        defaultEntry = null;
        if (i == 0)
            flagTable = null;
    }

    static final void queueRequest(boolean z, int overflowCount, int id,
            int amount, int mouseY) {
        if (!z) {
            names = null;
        }
        // An event is queued only when the level is non-zero, amount is non-zero, fewer than 50
        // events are queued, and id is not -1 (~id is 0 only for -1).
        if (Settings.current.level != 0 && amount != 0
                && EventQueue.count < 50 && ~id != 0)
            EventQueueStore.events[EventQueue.count++] = new ClearKeyEvents(
                    (byte) 1, id, amount, mouseY, overflowCount, 0);
        queueCount++;
    }

    static final LightLevel decodeEntry(StreamBuffer buffer, byte b) {
        decodeCount++;
        // Fields are read in a fixed order: an unsigned short id, two unsigned bytes that index
        // cursor value arrays, then two signed shorts for x and y.
        int id = buffer.readUnsignedShort();
        CursorRegistry registry = CursorTypes.getValues(-106)[buffer
                .readUnsignedByte()];
        CursorRegistry modelData = CursorTypes.getValues(0)[buffer
                .readUnsignedByte()];
        int x = buffer.readShort(2);
        int y = buffer.readShort(2);
        if (b != 59)
            hasFlag(-86, 11, 39);
        return new LightLevel(id, registry, modelData, x, y);
    }

    final OverlayDefinition getDefinition(int key, int id) {
        getCount++;
        OverlayDefinition cached;
        synchronized (configKeyTable) {
            cached = (OverlayDefinition) configKeyTable.get(id, -68);
        }
        // A hit returns the shared cached object, not a copy.
        if (cached != null)
            return cached;
        byte[] file;
        synchronized (opcodeCache) {
            file = opcodeCache.getFile(key, id);
        }
        OverlayDefinition created = new OverlayDefinition();
        created.owner = this;
        created.id = id;
        // When no file exists, the definition keeps its default fields but still runs postDecode
        // and is cached, so later lookups of that id do not fetch again.
        if (file != null)
            created.decode((byte) -63, new StreamBuffer(file));
        created.postDecode(29424);
        synchronized (configKeyTable) {
            configKeyTable.put(id, true, created);
        }
        return created;
    }

    final void clearCache(byte b) {
        int unused = 37 / ((-75 - b) / 42);
        synchronized (configKeyTable) {
            configKeyTable.clear(true);
        }
        clearCount++;
    }

    final void flushCache(byte b) {
        // Only values of 121 and above trigger the flush and advance its counter.
        if (b >= 121) {
            flushCount++;
            synchronized (configKeyTable) {
                configKeyTable.flushSoft(false);
            }
        }
    }

    DefinitionCache(CacheEntry entry, int i, OpcodeCache opcodeCache) {
        this.opcodeCache = opcodeCache;
        // The opcode cache must be non-null here, because its file count is read at construction.
        recordCount = this.opcodeCache.getFileCount(4, 0);
    }
}
