/**
 * Static scene helpers: findLocationById scans the holders from HolderSource.getHolders(22141) for
 * a matching value, and getEffectiveLevel derives a level from TileSettings.tileFlags. Static init
 * sizes sceneCache to 1000 and creates a MenuActionUtils with level 1.
 */
final class SceneUtils {
    static int[] sceneCache;
    static Sprite cachedSprite;
    static int getEffectiveLevelCalls;
    static MenuActionUtils menuActionUtils;
    static int findLocationCalls;

    public static void clearCaches(int unused) {
        sceneCache = null;
        if (unused != 20547) {
            // Reached for any argument other than 20547; 123 is not below -11, so this call
            // returns -111 without touching the tile flags.
            getEffectiveLevel(123, 20, 23, -112);
        }

        menuActionUtils = null;
        cachedSprite = null;
    }

    static final ValueHolder findLocationById(int id, boolean reverse) {
        ++findLocationCalls;
        if (reverse) {
            // reverse only clears menuActionUtils; the scan still runs from the first holder and
            // returns the first match, or null.
            menuActionUtils = null;
        }

        ValueHolder[] holders = HolderSource.getHolders(22141);

        for (int i = 0; i < holders.length; ++i) {
            ValueHolder holder = holders[i];
            if (holder.value == id) {
                return holder;
            }
        }

        return null;
    }

    static final int getEffectiveLevel(int value, int level, int x, int y) {
        // Requires value below -11; otherwise -111 comes back and the call is not counted.
        if (value >= -11) {
            return -111;
        } else {
            ++getEffectiveLevelCalls;
            if ((8 & TileSettings.tileFlags[level][x][y]) != 0) {
                return 0;
            } else {
                // Bit 2 on level 1 at (x, y) lowers any level above 0 by one. Example: level 2
                // with tileFlags[2][x][y] = 0 and tileFlags[1][x][y] = 2 gives 1; level 0 stays 0.
                return level > 0 && (2 & TileSettings.tileFlags[1][x][y]) != 0 ? -1 + level : level;
            }
        }
    }

    static {
        sceneCache = new int[1000];
        menuActionUtils = new MenuActionUtils(2, 1);
        findLocationCalls = 0;
        getEffectiveLevelCalls = 0;
    }
}
