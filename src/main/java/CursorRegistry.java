final class CursorRegistry {
    static int fillCount;
    static int toStringCount;
    static volatile boolean ready;
    static BufferPool pool;
    static int computeCount;
    static ContainerType[] containerTypes;
    static boolean[][] masks;
    static PixelCache pixelCache;
    static boolean enabled;
    static int stateId;

    // Offsets content of the given length inside the screen width by this alignment.
    final int computeX(int minWidth, int length, int check) {
        if (check != 65535) {
            return -125;
        }
        computeCount++;
        int width = DisplayMode.screenSizeX <= minWidth ? minWidth
                : DisplayMode.screenSizeX;
        if (ObjectDefinitionLoader.leftAlign == this) {
            return 0;
        }
        if (this != LayoutNode.rightAlign) {
            if (this == StringHasher.centerAlign) {
                return (-length + width) / 2;
            }
        } else {
            return width - length;
        }

        return 0;
    }

    @Override
    public final String toString() {
        toStringCount++;
        throw new IllegalStateException();
    }

    static final void fillRing(int stateId, byte b, int y, int radius,
                               int renderX, int renderY, int increment) {
        fillCount++;
        int startRenderY = -radius + increment;
        int endRenderY = renderX + radius;
        for (int tempRenderX = renderX; tempRenderX < endRenderY; tempRenderX++) {
            DataSource.fillInts(renderY, y, false, stateId, ClientApplet.scanlines[tempRenderX]);
        }
        int oldRenderX = renderY + -radius;
        int newRenderX = y + radius;
        for (int tempRenderY = increment; tempRenderY > startRenderY; tempRenderY--) {
            DataSource.fillInts(renderY, y, false, stateId, ClientApplet.scanlines[tempRenderY]);
        }
        if (b != -113) {
            clearState(true);
        }
        for (int tempRenderY = endRenderY; startRenderY >= tempRenderY; tempRenderY++) {
            int[] pixelArray = ClientApplet.scanlines[tempRenderY];
            DataSource.fillInts(newRenderX, y, false, stateId, pixelArray);
            DataSource.fillInts(renderY, oldRenderX, false, stateId, pixelArray);
        }
    }

    public static void clearState(boolean keepCaches) {
        // masks is always dropped; the caches and pool only when keepCaches is false.
        masks = (boolean[][]) null;
        if (!keepCaches) {
            pixelCache = null;
            pool = null;
            containerTypes = null;
        }
    }

    static final int getShortAt(int x, int y) {
        if (Model.gridValues != null) {
            // Keeps the low 16 bits, so stored values read as 0 to 65535, e.g. -1 reads as 65535.
            // Returns 0 before the grid exists.
            return 65535 & Model.gridValues[x][y];
        }
        return 0;
    }

    public CursorRegistry() {}

    static {
        ready = true;
        pool = new BufferPool();
        // Thirteen rows of four flags; rows 0, 10 and 12 are all false.
        masks = (new boolean[][]{new boolean[4],
                new boolean[]{false, true, true, false},
                new boolean[]{true, false, true, false},
                new boolean[]{true, false, true, false},
                new boolean[]{false, false, true, false},
                new boolean[]{false, false, true, false},
                new boolean[]{true, false, true, false},
                new boolean[]{true, false, false, true},
                new boolean[]{true, false, false, true},
                new boolean[]{true, true, false, false},
                new boolean[4], new boolean[]{false, true, false, true},
                new boolean[4]});
        enabled = false;
        pixelCache = new PixelCache(1);
    }
}
