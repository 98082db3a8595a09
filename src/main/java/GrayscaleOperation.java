/**
 * Turns a colour input into a single grey row by averaging its three channels, and recomputes only
 * when the row cache is marked dirty. Static state holds renderer references, which reset clears.
 * A camera-state setter either switches to a pending mode or resets the game state, and then
 * stores the camera values.
 */
final class GrayscaleOperation extends TextureOperation {
    static int filterCalls;
    static boolean enabled;
    static PixelFormat pixelFormat;
    static int lastIndex;
    static int computeCalls;
    static LinkedNode cacheNode;
    static TextRenderer textRenderer;
    static boolean ready;
    static int mode;

    @Override
    final int[] getMonochromeRow(byte scale, int index) {
        computeCalls++;
        int[] result = monoCache.getRow(index, (byte) 26);
        if (monoCache.dirty) {
            int[][] channels = getColourInput(0, 29, index);
            int[] channel0 = channels[0];
            int[] channel1 = channels[1];
            int[] channel2 = channels[2];
            // average of the three channels
            for (int x = 0; x < TextureColumns.width; x++) {
                // Integer division truncates: channels 4096, 2048 and 1 give 6145 / 3 = 2048.
                result[x] = (channel2[x] + (channel1[x] + channel0[x])) / 3;
            }
        }
        int check = 6 % ((56 - scale) / 41);
        return result;
    }

    public GrayscaleOperation() {
        super(1, true);
    }

    static {
        lastIndex = -1;
        enabled = false;
        pixelFormat = new PixelFormat(3);
        mode = 0;
        ready = false;
    }

    public static void reset(int level) {
        textRenderer = null;
        cacheNode = null;
        if (level < 88) {
            ready = true;
        }
        pixelFormat = null;
    }

    static final void setCameraState(int flag, int value, int state, boolean flipped, int angle) {
        filterCalls++;
        // A nonzero pendingMode takes priority; only when it is zero is the game state reset
        // instead.
        if (ModeTextureOperation.pendingMode != 0) {
            ModeState.currentMode = ModeTextureOperation.pendingMode;
            ResourceReference.switchRenderer(0, (byte) 72);
        } else {
            ClientRenderSettings.resetGameState(64, false);
        }
        CameraFlags.flipped = flipped;
        CameraState.state = state;
        ScriptState.angle = angle;
        // The flag, state and angle values are stored on every call, but the camera is applied
        // only when flag exceeds 103.
        if (flag > 103) {
            CameraController.apply(value);
        }
    }
}
