/**
 * Runs a background loop that ticks up to two checkers, pauses and processes a frame until
 * stopRequested is set, reporting any exception. Also holds static scene rendering and colour
 * blending helpers. running and stopRequested are volatile, so another thread can watch the loop
 * and end it.
 */
final class RenderTask implements Runnable {

    volatile PairCheckerB[] checkers;

    static int runCount;

    static int renderSceneCount;

    @Override
    public final void run() {
        running = true;

        runCount++;
        try {
            for (; !stopRequested; ) {
                for (int index = 0; index < 2; index++) {
                    // Slots may be null and are skipped; the array is read again on every pass.
                    PairCheckerB checker = checkers[index];
                    if (checker != null) {
                        checker.tick((byte) -15);
                    }
                }
                ItemDefinition.sleep(-1, 10L);
                EntityUtils.processFrame( null, (byte) 127, clientInfo);
            }
        } catch (Exception exception) {
            GpuSprite.reportClientError(null, (byte) 47, exception);
        }

        finally {
            // Cleared on every exit, normal or by exception, so a watcher can tell the loop has
            // ended.
            running = false;
        }

    }

    public static void clearStatics(byte i) {
        itemType = null;
        outgoingOpcode = null;
        statusText = null;
        // The recursion stops at once, since -17 is not above -9.
        if (i > -9)
            clearStatics((byte) -17);
    }

    ClientInfo clientInfo;

    static int blendColorCount;

    volatile boolean running;

    static final void renderScene(byte i) {
        renderSceneCount++;
        // Cleared first so a non-null value afterwards comes from this build; it is cleared again
        // once drawn.
        RenderStateHolder.cachedClips = null;
        SceneBuilder.buildScene(0, InterfaceStateHolder.openRootInterface, 0, DisplayBounds.screenSizeY
                , ScreenRenderer.screenSizeX, 0, true, 0, -1);
        if (RenderStateHolder.cachedClips != null) {
            InterfaceRenderer2.drawInterfaceTree
                    (UiResources.clipBounds.baseLevel, 0,
                            ScenePlaneStore.planeCounter, RenderStateHolder.cachedClips, -46, -1412584499, 0,
                            ScreenRenderer.screenSizeX,
                            DisplayBounds.screenSizeY,
                            (RenderSlot.pendingCount));
            RenderStateHolder.cachedClips = null;
        }
        if (i != -66)
            outgoingOpcode = null;
    }

    volatile boolean stopRequested;

    RenderTask() {
        checkers = new PairCheckerB[2];
        stopRequested = false;
        running = false;
    }

    /**
     * Blends two colours packed in 16 bits, mixing three fields (bits 10-15, 7-9 and 0-6) as
     * (source*(128-weight) + target*weight) >> 7. With weight 64, low fields 100 and 20 give 60.
     * Equal colours return unchanged, and i above -57 returns 25.
     */
    static final int blendColor(byte i, int target, int source, int weight) {

        blendColorCount++;
        if (source == target)
            return source;
        int inverse = 128 - weight;
        int lightness = (inverse * (source & 127) + (target & 127) * weight) >> 7;
        if (i > -57)
            return 25;
        return (((64512 & target) * weight + ((source & 64512) * inverse))
                >> 7 & 64512
                | ((source & 896) * inverse + ((target & 896) * weight)) >> 7 & 896
                | lightness & 127);
    }

    static OutgoingPacket outgoingOpcode = new OutgoingPacket(65, 3);

    static ItemType1 itemType = new ItemType1();

    static String statusText = null;
}
