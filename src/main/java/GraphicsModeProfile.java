/**
 * Static rules for client-owned graphics mode values.
 */
final class GraphicsModeProfile {

    static final int SAFE_MODE = 0;
    static final int OPENGL_MODE = 1;
    static final int SOFTWARE_MODE = 2;
    static final int DIRECTX_MODE = 3;
    static final int SOFTWARE_FALLBACK_MODE = 4;
    static final int OPENGL_NATIVE_MODE = 5;
    /**
     * The highest valid toolkit id; normalizeToolkit and
     * GraphicsSettingsController.menuToolkitOrIgnored treat anything outside 0..MAX_TOOLKIT as out
     * of range.
     */
    static final int MAX_TOOLKIT = OPENGL_NATIVE_MODE;

    /**
     * Fixed level used for DirectX whatever was requested; antialiasSamplesForToolkit doubles it,
     * so DirectX gets 4 samples.
     */
    private static final int DIRECTX_ANTIALIAS_LEVEL = 2;
    /**
     * Floors that applyHdDetailPolicy raises quality fields and the preset to; higher values are
     * left as they are.
     */
    private static final int HD_DETAIL_LEVEL = 1;
    private static final int HD_PRESET_LEVEL = 3;

    private GraphicsModeProfile() {
    }

    static int defaultToolkit() {
        return SAFE_MODE;
    }

    /**
     * Ids 0..5 come back unchanged, while anything else (for example -1 or 6) falls back to
     * SAFE_MODE.
     */
    static int normalizeToolkit(int toolkit) {
        if (toolkit < SAFE_MODE || toolkit > MAX_TOOLKIT) {
            return defaultToolkit();
        }
        return toolkit;
    }

    /**
     * Also maps both software ids to Safe Mode, so 4 gives 0, 3 gives 3 and 9 gives 0.
     */
    static int normalizeSelectableToolkit(int toolkit) {
        int normalized = normalizeToolkit(toolkit);
        if (isSoftwareToolkit(normalized)) {
            return defaultToolkit();
        }
        return normalized;
    }

    static boolean isSoftwareToolkit(int toolkit) {
        return toolkit == SOFTWARE_MODE || toolkit == SOFTWARE_FALLBACK_MODE;
    }

    static boolean isOpenGLToolkit(int toolkit) {
        return toolkit == OPENGL_MODE || toolkit == OPENGL_NATIVE_MODE;
    }

    static boolean isDirectXToolkit(int toolkit) {
        return toolkit == DIRECTX_MODE;
    }

    /**
     * After normalizing, Safe Mode, both OpenGL ids and both software ids give 0, and DirectX
     * gives DIRECTX_ANTIALIAS_LEVEL whatever was requested: (3, 0) gives 2, (1, 2) gives 0, and
     * (7, 2) gives 0 because 7 normalizes to Safe Mode.
     */
    static int antialiasLevelForToolkit(int toolkit, int requestedLevel) {
        toolkit = normalizeToolkit(toolkit);
        if (isOpenGLToolkit(toolkit) || isSoftwareToolkit(toolkit) || toolkit == SAFE_MODE) {
            return 0;
        }
        if (isDirectXToolkit(toolkit)) {
            return DIRECTX_ANTIALIAS_LEVEL;
        }
        if (requestedLevel < 0 || requestedLevel > DIRECTX_ANTIALIAS_LEVEL) {
            return 0;
        }
        return requestedLevel;
    }

    static int antialiasSamplesForToolkit(int toolkit, int requestedLevel) {
        return antialiasLevelForToolkit(toolkit, requestedLevel) * 2;
    }

    /**
     * Rewrites anisotropyLevel in place from the toolkit rule; null preferences are left alone.
     */
    static void applyActiveAntialiasPolicy(GraphicsPreferences preferences, int toolkit) {
        if (preferences != null) {
            preferences.anisotropyLevel = antialiasLevelForToolkit(toolkit, preferences.anisotropyLevel);
        }
    }

    static void applySavedAntialiasPolicy(GraphicsPreferences preferences, int toolkit) {
        if (preferences != null) {
            preferences.anisotropyLevel = antialiasLevelForToolkit(toolkit, preferences.anisotropyLevel);
            preferences.anisotropyLevel = antialiasLevelForToolkit(toolkit, preferences.anisotropyLevel);
        }
    }

    /**
     * Acts only when the normalized toolkit is OpenGL (1 or 5) or DirectX (3): it switches on the
     * HD feature flags and raises quality fields to their floors without lowering them, so
     * shadowQuality 0 becomes 1 and presetLevel 4 stays 4.
     */
    static void applyHdDetailPolicy(GraphicsPreferences preferences, int toolkit) {
        if (preferences == null) {
            return;
        }
        toolkit = normalizeToolkit(toolkit);
        if (!isOpenGLToolkit(toolkit) && !isDirectXToolkit(toolkit)) {
            return;
        }

        preferences.hdEnabled = true;
        preferences.shadowsEnabled = true;
        preferences.reflectionsEnabled = true;
        preferences.bloomEnabled = true;
        preferences.particlesEnabled = true;
        preferences.highResTextures = true;

        if (preferences.shadowQuality < HD_DETAIL_LEVEL) {
            preferences.shadowQuality = HD_DETAIL_LEVEL;
        }
        if (preferences.textureQuality < HD_DETAIL_LEVEL) {
            preferences.textureQuality = HD_DETAIL_LEVEL;
        }
        if (preferences.lightingMode < HD_DETAIL_LEVEL) {
            preferences.lightingMode = HD_DETAIL_LEVEL;
        }
        if (preferences.presetLevel < HD_PRESET_LEVEL) {
            preferences.presetLevel = HD_PRESET_LEVEL;
        }

        // Runs last, so anisotropyLevel ends at 2 for DirectX and 0 for OpenGL whatever the fields
        // above were set to.
        applySavedAntialiasPolicy(preferences, toolkit);
    }

    /**
     * Reads one byte at the version-dependent offset and passes it through
     * normalizeSelectableToolkit; missing or unsupported data gives Safe Mode, and a stored 3
     * gives 3.
     */
    static int savedToolkitOrDefault(byte[] preferenceData) {
        int offset = savedToolkitOffset(preferenceData);
        if (offset < 0) {
            return defaultToolkit();
        }
        // Masked so bytes above 127 read as 128..255 rather than negative; those are out of range
        // and end as Safe Mode.
        int saved = preferenceData[offset] & 0xff;
        return normalizeSelectableToolkit(saved);
    }

    /**
     * True whenever the offset exists, even if the byte there would normalize to Safe Mode.
     */
    static boolean hasSavedToolkit(byte[] preferenceData) {
        return savedToolkitOffset(preferenceData) >= 0;
    }

    /**
     * Unlike the policy methods this dereferences preferences without a null check; scaleMode
     * becomes 2 when DebugFlag.level is at most 1 and 4 otherwise.
     */
    static void applyStartupSafeDefaults(GraphicsPreferences preferences) {
        preferences.fogEnabled = false;
        preferences.particlesEnabled = false;
        preferences.waterEnabled = false;
        preferences.anisotropyLevel = 0;
        preferences.anisotropyLevel = 0;
        preferences.textureFiltering = false;
        preferences.highResTextures = false;
        preferences.reflectionsEnabled = false;
        preferences.bloomEnabled = false;
        preferences.shadowQuality = 0;
        preferences.textureQuality = 0;
        preferences.vsyncEnabled = false;
        preferences.shadowsEnabled = false;
        preferences.antialiasEnabled = false;
        preferences.lightingMode = 0;
        preferences.hdEnabled = false;
        preferences.softShadows = false;
        preferences.overrideFlag = false;
        preferences.flagB = false;
        preferences.featureLevel = 0;
        preferences.scaleMode = DebugFlag.level <= 1 ? 2 : 4;
        preferences.savedMode = 2;
        preferences.presetLevel = 1;
        preferences.toolkit = SAFE_MODE;
    }

    static void applySafeDefaults(GraphicsPreferences preferences) {
        // The preset runs first, so the toolkit and anisotropyLevel assignments after it take
        // precedence.
        preferences.applyMinimalPreset(1);
        preferences.toolkit = SAFE_MODE;
        preferences.anisotropyLevel = 0;
        preferences.anisotropyLevel = 0;
    }

    /**
     * Byte 0 is the version, accepted only in 0x0e..0x16; 0x15-0x16 map to 0x28, 0x14 to 0x27,
     * 0x11-0x13 to 0x26 and 0x0e-0x10 to 0x24, so version 0x12 in a 39-byte array gives 38.
     */
    private static int savedToolkitOffset(byte[] preferenceData) {
        if (preferenceData == null || preferenceData.length == 0) {
            return -1;
        }
        int version = preferenceData[0] & 0xff;
        if (version < 0x0e || version > 0x16) {
            return -1;
        }
        int offset;
        if (version >= 0x15) {
            offset = 0x28;
        } else if (version >= 0x14) {
            offset = 0x27;
        } else if (version >= 0x11) {
            offset = 0x26;
        } else {
            offset = 0x24;
        }
        // The array must reach past the offset, so offset 0x28 needs at least 41 bytes; shorter
        // data reports -1.
        return preferenceData.length > offset ? offset : -1;
    }
}
