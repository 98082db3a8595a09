/**
 * Handles a tentative renderer change from the graphics menu: requestToolkit switches at once and
 * remembers the saved toolkit, saveToolkit writes the choice to preferences and clears that
 * memory, and cancelPendingToolkit switches back to the remembered toolkit. Only Safe Mode, OpenGL
 * (native OpenGL maps to it) and DirectX are accepted; other values are logged and refused. The
 * two static fields carry state between calls, so a cancel has effect only after a request and
 * before a save.
 */
final class GraphicsSettingsController {

    /**
     * Sentinel for a refused menu value and for no pending or rollback toolkit.
     */
    static final int IGNORED_TOOLKIT = -1;

    private static int pendingToolkit = IGNORED_TOOLKIT;
    private static int rollbackToolkit = IGNORED_TOOLKIT;

    private GraphicsSettingsController() {
    }

    static boolean isMenuToolkit(int rawToolkit) {
        int toolkit = menuToolkitOrIgnored(rawToolkit);
        return toolkit == GraphicsModeProfile.SAFE_MODE
                || toolkit == GraphicsModeProfile.OPENGL_MODE
                || toolkit == GraphicsModeProfile.DIRECTX_MODE;
    }

    /**
     * Maps 5 to 1 and 3 to 3, while 2, 4 and anything outside 0..5 give IGNORED_TOOLKIT.
     */
    static int menuToolkitOrIgnored(int rawToolkit) {
        if (rawToolkit < 0 || rawToolkit > GraphicsModeProfile.MAX_TOOLKIT) {
            return IGNORED_TOOLKIT;
        }
        int toolkit = GraphicsModeProfile.normalizeToolkit(rawToolkit);
        if (toolkit == GraphicsModeProfile.OPENGL_NATIVE_MODE) {
            toolkit = GraphicsModeProfile.OPENGL_MODE;
        }
        if (toolkit == GraphicsModeProfile.SAFE_MODE
                || toolkit == GraphicsModeProfile.OPENGL_MODE
                || toolkit == GraphicsModeProfile.DIRECTX_MODE) {
            return toolkit;
        }
        return IGNORED_TOOLKIT;
    }

    static boolean requestToolkit(int rawToolkit) {
        int toolkit = menuToolkitOrIgnored(rawToolkit);
        if (toolkit == IGNORED_TOOLKIT) {
            ClientDebugLog.graphics("ignored renderer request raw=" + rawToolkit);
            return false;
        }

        // Read before anything changes; if preferences hold a software id this becomes
        // IGNORED_TOOLKIT and a later cancel does nothing.
        rollbackToolkit = savedToolkit();
        pendingToolkit = toolkit;
        // Sets anisotropyLevel for the requested toolkit before switching, for example 2 for
        // DirectX.
        GraphicsModeProfile.applyActiveAntialiasPolicy(preferences(), toolkit);
        ClientDebugLog.graphics("request renderer raw=" + rawToolkit + " toolkit=" + toolkit
                + " before=" + ActiveToolkit.toolkitId + " rollback=" + rollbackToolkit);
        ResourceReference.switchRenderer(toolkit, (byte) 29);
        GraphicsTransitionGate.requestRendererSwitchRefresh("renderer request " + toolkit);
        ClientDebugLog.graphics("renderer after request=" + ActiveToolkit.toolkitId);
        return true;
    }

    static boolean saveToolkit(int rawToolkit) {
        int toolkit = menuToolkitOrIgnored(rawToolkit);
        if (toolkit == IGNORED_TOOLKIT) {
            ClientDebugLog.graphics("ignored renderer save raw=" + rawToolkit);
            return false;
        }

        GraphicsPreferences preferences = preferences();
        if (preferences != null) {
            preferences.toolkit = toolkit;
            GraphicsModeProfile.applySavedAntialiasPolicy(preferences, toolkit);
            // The HD policy reapplies the saved antialias rule itself after raising detail.
            GraphicsModeProfile.applyHdDetailPolicy(preferences, toolkit);
        }
        // Cleared so a later cancel cannot roll back a committed choice.
        pendingToolkit = IGNORED_TOOLKIT;
        rollbackToolkit = IGNORED_TOOLKIT;
        savePreferences();
        PreferenceState.dirty = false;
        GraphicsTransitionGate.requestGraphicsSettingsRefresh("renderer save " + toolkit);
        ClientDebugLog.graphics("saved renderer toolkit=" + toolkit);
        return true;
    }

    static void cancelPendingToolkit() {
        // Both must be set, meaning a request happened since the last save or cancel.
        if (pendingToolkit == IGNORED_TOOLKIT || rollbackToolkit == IGNORED_TOOLKIT) {
            return;
        }
        int restoreToolkit = rollbackToolkit;
        // Cleared before switching, so a repeated cancel does not switch again.
        pendingToolkit = IGNORED_TOOLKIT;
        rollbackToolkit = IGNORED_TOOLKIT;
        GraphicsModeProfile.applyActiveAntialiasPolicy(preferences(), restoreToolkit);
        ClientDebugLog.graphics("cancel renderer, restoring " + restoreToolkit);
        ResourceReference.switchRenderer(restoreToolkit, (byte) 29);
        GraphicsTransitionGate.requestRendererSwitchRefresh("renderer cancel " + restoreToolkit);
    }

    static void savePreferences() {
        if (PreferencesHolder.preferences != null) {
            PreferencesHolder.preferences.saveSettings(0, ClientHolder.clientInfo);
        }
    }

    /**
     * Safe Mode without preferences; otherwise the mapped value, which can be IGNORED_TOOLKIT.
     */
    private static int savedToolkit() {
        if (PreferencesHolder.preferences == null) {
            return GraphicsModeProfile.defaultToolkit();
        }
        return menuToolkitOrIgnored(PreferencesHolder.preferences.toolkit);
    }

    private static GraphicsPreferences preferences() {
        if (PreferencesHolder.preferences == null) {
            return null;
        }
        return PreferencesHolder.preferences;
    }
}
