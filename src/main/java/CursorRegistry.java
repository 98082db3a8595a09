/**
 * Three shared instances serve as the left, centre and right alignments, and computeX and computeY
 * pick their case by comparing this against them. These turn a content length into an offset
 * within the screen size, or within a minimum size when that is larger. Static helpers read
 * unsigned entries of tile tables, returning 0 while a table is unset, and fillRing paints rows of
 * the shared pixel buffer. Masks, a pool and a pixel cache are built in the static initialiser and
 * dropped by clearState.
 */
final class CursorRegistry {
	static BufferPool scriptQueue = new BufferPool();
	static boolean showHiddenOptions;
    // [shape][side]: a blended overlay of the shape covers that side
    static boolean[][] slopeBlocked = ShapeFaceSides.coveredSides();

    /**
     * Masking with 0xff gives 0 to 255 instead of a sign-extended byte.
     */
    static final int readPixelFlags(int x, int y) {
        return TileFlags.tileBytes == null ? 0 : TileFlags.tileBytes[x][y] & 0xff;
    }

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
    // The three horizontal alignments.
    static CursorRegistry leftAlign = new CursorRegistry();
    static CursorRegistry centerAlign = new CursorRegistry();
    static CursorRegistry rightAlign = new CursorRegistry();

    // Offsets content of the given length inside the screen width by this alignment.
    final int computeX(int minWidth, int length, int check) {
        // Uses the larger of the screen width and minWidth. Left gives 0, right gives width -
        // length, and centre gives half the gap: width 800 and length 200 give 300. Any check
        // other than 65535 returns -125 without computing.
        if (check != 65535) {
            return -125;
        }
        computeCount++;
        int width = ScreenRenderer.screenSizeX <= minWidth ? minWidth
                : ScreenRenderer.screenSizeX;
        if (leftAlign == this) {
            return 0;
        }
        if (this != rightAlign) {
            if (this == centerAlign) {
                return (-length + width) / 2;
            }
        } else {
            return width - length;
        }

        return 0;
    }

    // The same offset down the screen height, for the alignment used vertically.
    final int computeY(int minHeight, int check, int length) {
        // Unlike computeX, leftAlign has no case of its own and falls through to the final 0. For
        // example, height 600 and length 100 centred give 250.
        int height = DisplayBounds.screenSizeY <= minHeight ? minHeight : DisplayBounds.screenSizeY;
        if (this == rightAlign)
            return height - length;
        if (this == centerAlign)
            return (height - length) / 2;
        return 0;
    }

    /**
     * Always throws, so an instance cannot be printed or concatenated into a string.
     */
    @Override
    public final String toString() {
        toStringCount++;
        throw new IllegalStateException();
    }

    /**
     * Fills rows of the shared pixel buffer with stateId. The radius rows from renderX up go
     * first, then the radius rows from increment down, then two side spans on each row between
     * them, bounded by y + radius and renderY - radius. With renderX 10, radius 2 and increment
     * 20, rows 10-11 and 20-19 are filled whole and rows 12 to 18 get side spans.
     */
    static final void fillRing(int stateId, byte b, int y, int radius,
                               int renderX, int renderY, int increment) {
        fillCount++;
        int startRenderY = -radius + increment;
        int endRenderY = renderX + radius;
        for (int tempRenderX = renderX; tempRenderX < endRenderY; tempRenderX++) {
            DataSource.fillInts(renderY, y, false, stateId, GameApplet.pixelRows[tempRenderX]);
        }
        int oldRenderX = renderY + -radius;
        int newRenderX = y + radius;
        for (int tempRenderY = increment; tempRenderY > startRenderY; tempRenderY--) {
            DataSource.fillInts(renderY, y, false, stateId, GameApplet.pixelRows[tempRenderY]);
        }
        if (b != -113) {
            clearState(true);
        }
        for (int tempRenderY = endRenderY; startRenderY >= tempRenderY; tempRenderY++) {
            int[] pixelArray = GameApplet.pixelRows[tempRenderY];
            DataSource.fillInts(newRenderX, y, false, stateId, pixelArray);
            DataSource.fillInts(renderY, oldRenderX, false, stateId, pixelArray);
        }
    }

    /**
     * masks is dropped on every call; keepCaches false also drops pixelCache, pool and
     * containerTypes.
     */
    public static void clearState(boolean keepCaches) {
        masks = null;
        if (!keepCaches) {
            pixelCache = null;
            pool = null;
            containerTypes = null;
        }
    }

    /**
     * Returns the entry at [x][y] as 0 to 65535, or 0 while the table is unset.
     */
    static final int getShortAt(int x, int y) {
        if (ba.tileShorts != null) {
            return 65535 & ba.tileShorts[x][y];
        }
        return 0;
    }

    public CursorRegistry() {}

    static {
        ready = true;
        pool = new BufferPool();
        // Thirteen rows of four flags each; rows 0, 10 and 12 are all false.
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
