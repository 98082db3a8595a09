/**
 * Keeps two config arrays: values, which reads see, and shadowValues, the last server-written
 * values. A varbit is a bit range inside one entry, found by index, shift and endBit. Each write
 * records a timed entry keyed by index, and expireEntries copies the shadow back into values for
 * server-flagged entries whose time has passed.
 */
final class VarpCache implements ConfigLookup {
    private int[] shadowValues;
    int[] values;
    static int[] regionIds;

    @Override
    public final int getRaw(int i, int varpId) {
        if (i != 0) regionIds = null;
        getValueCalls++;
        return this.values[varpId];
    }

    public static void clearPendingValues(byte b) {
        VarpCache.incomingOpcode = null;
        VarpCache.cachedValues = null;
        // Arguments below 107 recurse once with 107, which stops.
        if (b < 107) VarpCache.clearPendingValues((byte) 107);
        VarpCache.regionIds = null;
    }

    /**
     * The mask is taken from BitMasks.masks at endBit - shift and applied after shifting the entry
     * right.
     */
    @Override
    public final int getBits(int varbitId, int check) {
        getBitsCalls++;
        LogicalViewport base = BaseOffset.baseOffsets.lookup(varbitId, true);
        int index = base.index;
        if (check >= -63) VarpCache.incomingOpcode = null;
        int shift = base.shift;
        int endBit = base.endBit;
        int mask = BitMasks.masks[(-shift + endBit)];
        return values[index] >> shift & mask;
    }

    private static final int SIDE_TAB_CONFIG = 168;

    private static final int SKILL_GUIDE_CONFIG = 965;

    /**
     * Changes only values. Its timed entry gets now + 500 with no server flag, so when it expires
     * it is released without restoring the shadow.
     */
    final void setClientValue(int value, int varp, int unusedArg) {
        if (unusedArg <= 76) regionIds = null;
        this.values[varp] = value;
        setClientCalls++;

        TimedEntry entry = (TimedEntry) this.timedEntries.get(21, varp);
        if (entry == null) {
            TimedEntry newEntry = new TimedEntry(500L + SceneGridReset.getSyncedTime(0));
            this.timedEntries.put(varp, -74, newEntry);
        } else entry.expiryTime = 500L + SceneGridReset.getSyncedTime(0);
    }

    final void setVarbitValue(int i, int varbit, int newValue) {
        setVarbitCalls++;
        LogicalViewport base = BaseOffset.baseOffsets.lookup(varbit, true);
        if (i != 10587) resetAll(false);
        int index = base.index;
        int shift = base.shift;
        int endBit = base.endBit;
        int maskValue = BitMasks.masks[endBit + -shift];
        // Out-of-range values become 0 rather than being clamped; with a mask of 7, writing 9
        // stores 0.
        if (newValue < 0 || newValue > maskValue) newValue = 0;
        int positioned = maskValue << shift;
        // Clears the field's bits and ORs in the new value. With mask 7, shift 4, old 0xFF and new
        // 2: positioned is 0x70, 0xFF & ~0x70 = 0x8F, 2 << 4 = 0x20, giving 0xAF.
        setClientValue(~positioned & this.values[index] | newValue << shift & positioned, index, 111);
    }

    /**
     * Zeroes both arrays only at indices whose scene-state entry has appearanceId 0. Unless
     * keepPending is set, it runs expireEntries once, which restores at most one entry, and then
     * discards every timed entry.
     */
    final void resetAll(boolean keepPending) {
        resetCalls++;
        for (int i = 0; BitMasks.sceneState.count > i; i++) {
            MapBaseY entry = BitMasks.sceneState.get(i, (byte) -99);
            if (entry != null && entry.appearanceId == 0) {
                this.shadowValues[i] = 0;
                this.values[i] = 0;
            }
        }

        if (!keepPending) expireEntries(false, true);
        this.timedEntries = new HashTable(128);
    }

    static int expireCalls;

    /**
     * Server writes to these nine ids reach values at once; for other ids values catches up only
     * when expireEntries restores it.
     */
    private static boolean immediateServerConfig(int i) {
        return i == 168 || i == 965 || i == 1249 || i == 1395 || i == 1397 || i == 1582 || i == 1584 || i == 181 || i == 182;
    }

    final void setServerValue(int check, int config, int value) {
        this.shadowValues[config] = value;
        if (VarpCache.immediateServerConfig(config)) {
            this.values[config] = value;
            // The mirror is updated only for ids inside VarpValues.values.
            if (config >= 0 && config < VarpValues.values.length) {
                VarpValues.values[config] = value;
                PreferenceState.dirty |= MiscUtils.persistentVarps[config];
                // The ring index wraps at 31 as the change count increases.
                ClientConstants.changedVarps[BitMath.and(VarpChanges.changeCount++, 31)] = config;
            }
        }

        // Quick prayer sync runs only for 1397 and 1584, while PrayerVisualSync runs for every id.
        if (config == 1397 || config == 1584) client.syncQuickPrayerMask(config, value);
        PrayerVisualSync.sync(config, value);
        setServerCalls++;

        TimedEntry entry = (TimedEntry) timedEntries.get(117, config);
        if (entry != null) {
            // Bit 62 flags a server write and the low 62 bits hold the expiry. A new entry gets
            // flag plus time 1, so it expires at the next check. An existing entry that still
            // holds that value is left as it is; any other gets now + 500 with the flag.
            if (entry.expiryTime != 4611686018427387905L) {
                entry.expiryTime = 500L + SceneGridReset.getSyncedTime(0) | 4611686018427387904L;
            }
        } else {
            TimedEntry newEntry = new TimedEntry(4611686018427387905L);
            this.timedEntries.put(config, -106, newEntry);
        }

        if (check != 7412) resetAll(false);
    }

    final void setBits(int varbitId, byte b, int newValue) {
        setBitsCalls++;
        LogicalViewport base = BaseOffset.baseOffsets.lookup(varbitId, true);
        int index = base.index;
        int shift = base.shift;
        if (b <= 21) VarpCache.clearPendingValues((byte) -95);
        int endBit = base.endBit;
        int maskValue = BitMasks.masks[-shift + endBit];
        if (newValue < 0 || newValue > maskValue) newValue = 0;
        int positioned = maskValue << shift;
        // Merges against shadowValues, unlike setVarbitValue, which merges against values.
        setServerValue(7412, index, newValue << shift & positioned | ~positioned & shadowValues[index]);
    }

    /**
     * Releases expired entries. It stops at the first expired server-flagged one, restores that
     * index from the shadow and returns it, or returns -1 if there is none. With fromStart false,
     * iteration continues from the table's current position.
     */
    final int expireEntries(boolean resetFirst, boolean fromStart) {
        expireCalls++;
        if (resetFirst) setVarbitValue(95, -127, 98);
        long now = SceneGridReset.getSyncedTime(0);
        for (TimedEntry entry = (fromStart ? (TimedEntry) timedEntries.first(-35) : (TimedEntry) timedEntries.next(0)); entry != null; entry = (TimedEntry) timedEntries.next(0)) {
            if (now > (entry.expiryTime & 4611686018427387903L)) {
                if ((entry.expiryTime & 4611686018427387904L) != 0L) {
                    int i = (int) entry.uid;
                    this.values[i] = this.shadowValues[i];
                    entry.release(30604);
                    return i;
                }
                entry.release(30604);
            }
        }
        return -1;
    }

    private HashTable timedEntries = new HashTable(128);

    static int resetCalls;

    static int setClientCalls;

    static int setServerCalls;

    static int setBitsCalls;

    static int getBitsCalls;

    static int setVarbitCalls;

    static int getValueCalls;

    static int[] cachedValues;

    static IncomingPacket incomingOpcode = new IncomingPacket(80, 8);

    public VarpCache() {
        // Both arrays are sized by the scene-state count, so ids must lie below it.
        this.shadowValues = new int[BitMasks.sceneState.count];
        this.values = new int[BitMasks.sceneState.count];
    }
}
