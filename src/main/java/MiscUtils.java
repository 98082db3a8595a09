/**
 * Static helpers for settings state: a 5000-slot persistentVarps table, a referenceFactory loaded
 * from ConfigKeyTableJ.loadProvider(255) when the class initialises, table resets, a key-code test
 * and widget opening.
 */
final class MiscUtils {
	static boolean[] persistentVarps = new boolean[5000];
    static Sprite[] sprites;
    static ValueTransformer referenceFactory;
    static int matchesKeyCodeCalls;
    static boolean[] flags;
    static int openWidgetCalls;
    static int resetSettingsCalls;

    public static void clearCaches(int unused) {
        referenceFactory = null;
        flags = null;
        sprites = null;
        if (unused != 22278) {
            // Any other argument calls resetSettings(-82), which does nothing because only -9
            // acts.
            resetSettings((byte) -82);
        }

    }

    static final void resetSettings(byte value) {
        ++resetSettingsCalls;
        if (value == -9) {
            LayerLookup.table.reset(-1);
            // With value -9, value ^ 8 is -1, so both tables are reset with -1.
            WidgetPanel.table.reset(value ^ 8);
        }
    }

    static final boolean matchesKeyCode(int mask, int code) {
        ++matchesKeyCodeCalls;
        if (mask != 0) {
            // Any nonzero mask matches; only a zero mask checks the code against 22, 48, 1009, 4
            // and 5.
            return true;
        } else {
            return code == 22 || code == 48 || code == 1009 || code == 4 || code == 5;
        }
    }

    static final void openWidget(int windowId, int widgetId) {
        ++openWidgetCalls;
        // The looked-up entry's first argument is widgetId XORed with a fixed constant; the entry
        // found for the window and widget is queued with 10.
        CubeTexture.getCachedEntry(0x4a64bfa9 ^ widgetId, windowId, widgetId).queue(10);
    }

    static {
        referenceFactory = ConfigKeyTableJ.loadProvider(255);
        flags = null;
        sprites = null;
        resetSettingsCalls = 0;
        openWidgetCalls = 0;
        matchesKeyCodeCalls = 0;
    }
}
