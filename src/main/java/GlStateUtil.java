/**
 * Maps combine operations to integer codes, tests a mask against a chain of flag checks, and fills
 * rows of the shared scanline table.
 */
final class GlStateUtil {
    /**
     * Returns a fixed code for each of the five known operations; anything else, null included,
     * ends in an exception.
     */
    static final int getCombineFunction(ClientState blendFunc, byte i) {

        getCombineFunctionCount++;
        if (blendFunc == CombineOperation.REPLACE)
            return 7681;
        if (blendFunc == CombineOperation.MODULATE)
            return 8448;
        if (CombineOperation.LERP == blendFunc)
            return 34165;
        if (blendFunc == CombineOperation.ADD)
            return 260;
        if (blendFunc == CombineOperation.SUBTRACT)
            return 34023;
        int unused = 4 / ((39 - i) / 41);
        throw new IllegalArgumentException();
    }

    static int getCombineFunctionCount;

    static TextRenderer cachedRenderer;
    static TextRenderer spriteSetStateB;

    public static void clearCachedRenderer(byte i) {
        cachedRenderer = null;
        if (i >= -121)
            cachedRenderer = null;
    }

    static int matchesFlagsCount;

    static final boolean matchesFlags(int i, int check, int mask) {

        matchesFlagsCount++;
        // A failed FrameTimer check answers false before any other test runs.
        if (!FrameTimer.accepts(-1, i, mask))
            return false;
        if (check != 34165)
            cachedRenderer = null;
        // These three checks are joined with a non-short-circuit |, so all run; if none passes,
        // the result needs the bits of 55 clear in i and one of three further checks.
        if (DefinitionCache.hasFlag(i, mask, 0)
                | (36864 & mask) != 0 | (SceneState.hasFlags((byte) (119), mask, i))) {
            return true;
        }
        return (((55 & i) == 0) & ((mask & 8192) != 0
                | (UiResources.checkOpcode(mask, i, 0))
                | (RenderModeController.hasFlag(mask
                        , -25442, i))));
    }

    static int fillScanlinesCount;

    /**
     * Fills rows start through end inclusive, so start 2 and end 4 fill three rows, and a start
     * past end fills none; each row gets the same value, count and offset.
     */
    static final void fillScanlines(int value, int count, int start, int check, int offset,
            int end) {
        int row = start;

        if (check != 36864)
            getCombineFunction(null, (byte) 54);
        for (; end >= row; row++) {
            DataSource.fillInts( offset, count, false, value, ScanlineHolder.scanlineTable[row]);
        }
        fillScanlinesCount++;
    }
}
