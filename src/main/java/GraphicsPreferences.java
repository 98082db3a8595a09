/*
 * Chooses, applies, loads and saves graphics detail settings kept in the inherited Preferences
 * fields. The constructor sets defaults, reads the saved settings file through the client's file
 * request, parses it with readSettings, and writes the settings back when no saved toolkit was
 * found. selectGraphicsProfile runs up to three render benchmarks, picks a toolkit by score and
 * maps that score to one of the four preset methods (minimal, medium, low, high). When no
 * benchmark can run, applyAutoDetectedPreset picks a preset from memory instead. Each preset sets
 * the fields, the feature level through setPolicyLevel and a change notice; the chooser then
 * switches renderer if needed and saves.
 */
import jagex3.jagmisc.jagmisc;

import java.io.IOException;

final class GraphicsPreferences extends Preferences {
    /**
     * When set, selectGraphicsProfile skips the toolkit 1 benchmark even if the platform checks
     * asked for it.
     */
    boolean overrideA = false;
    /**
     * When set, selectGraphicsProfile skips the toolkit 2 benchmark.
     */
    boolean overrideB;
    /**
     * When set, selectGraphicsProfile skips the toolkit 3 benchmark.
     */
    boolean overrideC;
    /**
     * While true, isFeatureAllowed returns true for feature 0 instead of enabledFlag.
     */
    boolean unusedFlag;
    /**
     * While true, checkPendingState returns 0; setPolicyLevel(true, ...) clears it.
     */
    boolean pendingState;
    int unusedCounter;
    static int unusedStartCounter = 0;
    /**
     * getStartupLevel sets this to -110 whenever it is called with check false.
     */
    static int policyOffset;
    /**
     * Each static counter below is incremented once per call of the matching method;
     * setPolicyCalls counts setDefaultScaleLevel calls.
     */
    static int featureCheckCalls;
    static int checkPendingCalls;
    static int isEnabledCalls;
    static int setEnabledFlagCalls;
    static int readSettingsCalls;
    static int saveSettingsCalls;
    static int setPolicyCalls;
    static int setPolicyLevelCalls;
    static int applyPresetByToolkitCalls;
    static int applyPresetForSizeCalls;
    static int applyAutoPresetCalls;
    static int applyHighPresetCalls;
    static int applyMediumPresetCalls;
    static int applyLowPresetCalls;
    static int applyMinimalPresetCalls;
    static int selectProfileCalls;
    static int getStartupLevelCalls;

    /**
     * Benchmarks are allowed only for a trusted, unrestricted client. A non-Windows OS runs only
     * the toolkit 1 benchmark. Windows runs toolkits 3 and 1, and also toolkit 2 when the arch is
     * not amd64/x86_64. If no benchmark remains, or every benchmark fails, the memory-based preset
     * is used. Returns the chosen level 1 to 4, or 77 when requestedLevel is not 2 after
     * benchmarking.
     */
    final int selectGraphicsProfile(int requestedLevel) {
        selectProfileCalls++;
        boolean runOpenGlBenchmark = false;
        boolean runWin32Benchmark = false;
        boolean runWin64Benchmark = false;
        if (ClientHolder.clientInfo.trusted && !ClientHolder.clientInfo.restricted) {
            if (!ClientInfo.osName.startsWith("win")) {
                runWin32Benchmark = true;
            } else {
                if (!ClientInfo.osArch.startsWith("amd64") && !ClientInfo.osArch.startsWith("x86_64")) {
                    runOpenGlBenchmark = true;
                }
                runWin64Benchmark = true;
                runWin32Benchmark = true;
            }
        }
        // The override flags are applied after the platform decision, so they can only turn
        // benchmarks off, never on.
        if (overrideA) {
            runWin32Benchmark = false;
        }
        if (overrideB) {
            runOpenGlBenchmark = false;
        }
        if (overrideC) {
            runWin64Benchmark = false;
        }
        if (runOpenGlBenchmark == false && runWin32Benchmark == false && runWin64Benchmark == false) {
            return applyAutoDetectedPreset(false);
        }
        // A score of -1 means the benchmark was not run or threw; exceptions are swallowed so one
        // failing toolkit does not stop the others.
        int openGlScore = -1;
        int win32Score = -1;
        if (runOpenGlBenchmark) {
            try {
                openGlScore = SceneGridReset.benchmarkRender(2, -21664, 1000);
            } catch (Exception ignored) {
            }
        }
        int win64Score = -1;
        // Toolkit 3 is tested before toolkit 1 because its result can cancel the toolkit 1 run
        // below.
        if (runWin64Benchmark) {
            try {
                win64Score = SceneGridReset.benchmarkRender(3, -21664, 1000);
                // Only when toolkit 3 ended up active is its info read. The low 48 bits of
                // driverDate are compared with a threshold for each of two vendor ids, and below
                // it the toolkit 1 benchmark is dropped. Other vendor ids leave it unchanged.
                if (ActiveToolkit.toolkitId == 3) {
                    ToolkitInfo timestamp = ComponentDrawer.renderContext.getInfo();
                    long nowMinusEpoch = timestamp.driverDate & 0xFFFFFFFFFFFFL;
                    switch (timestamp.vendor) {
                        case 4098:
                            runWin32Benchmark &= nowMinusEpoch >= 60129613779L;
                            break;
                        case 4318:
                            runWin32Benchmark &= nowMinusEpoch >= 64425238954L;
                            break;
                    }
                }
            } catch (Exception ignored) {
            }
        }
        if (runWin32Benchmark) {
            try {
                win32Score = SceneGridReset.benchmarkRender(1, -21664, 1000);
            } catch (Exception ignored) {
            }
        }
        if (openGlScore == -1 && win32Score == -1 && win64Score == -1) {
            return applyAutoDetectedPreset(false);
        }
        // The benchmarks have already run at this point, but only requestedLevel 2 goes on to
        // apply a preset.
        if (requestedLevel != 2) {
            return 77;
        }
        // Toolkit 3 and 1 scores get a 10% bonus before the comparison. For example, openGlScore
        // 10500 against win64Score 10000 becomes 10500 against 11000, so toolkit 2 is no longer
        // chosen.
        win64Score = (int) ((float) win64Score * 1.1F);
        win32Score = (int) ((float) win32Score * 1.1F);
        // Toolkit 2 wins only when it beats both boosted scores. On a tie between toolkits 3 and
        // 1, toolkit 1 is used.
        if (win64Score < openGlScore && win32Score < openGlScore) {
            return applyPresetForSize((byte) 71, openGlScore);
        }
        if (win64Score > win32Score) {
            return applyPresetByToolkit(win64Score, (byte) -110, 3);
        }
        return applyPresetByToolkit(win32Score, (byte) -112, 1);
    }

    /**
     * Only token 18493 sets the full high-detail field set, the feature level and presetLevel 4.
     * Any other token sets just the shared fields above the check.
     */
    final void applyHighDetailPreset(int token) {
        applyHighPresetCalls++;
        setEnabledFlag(true, (byte) 89);
        shadowsEnabled = true;
        storedMode = 0;
        mode = 0;
        textureFiltering = true;
        fogEnabled = true;
        waterEnabled = true;
        if (token == 18493) {
            antialiasEnabled = true;
            highResTextures = true;
            vsyncEnabled = true;
            lightingMode = 1;
            particlesEnabled = true;
            reflectionsEnabled = true;
            bloomEnabled = true;
            shadowQuality = 2;
            textureQuality = 2;
            hdEnabled = true;
            // Renderer mode 2 needs a max heap above 95 MB; smaller heaps fall back to mode 0.
            if (ClientConstants.maxHeapMb > 95) {
                DebugFlag.setRendererMode(2, true);
            } else {
                DebugFlag.setRendererMode(0, true);
            }
            anisotropyLevel = 0;
            softShadows = false;
            autoDetect = true;
            setDefaultScaleLevel(687);
            // High detail maps to feature level 0; low maps to 1, and medium and minimal map to 2.
            setPolicyLevel(false, 0);
            presetLevel = 4;
            SettingsNotifier.notifyChanged(123);
        }
    }

    /**
     * Returns 0 if the mode is unsupported or RendererState.checkState reports state 123. Returns
     * 1 for a heap under 96 MB when ModeSupport.matchesMode accepts the mode and featureLevel is
     * 0. Otherwise returns the stored featureLevel.
     */
    final int getStartupLevel(int mode, boolean check) {
        if (!check) {
            policyOffset = -110;
        }
        getStartupLevelCalls++;
        if (!FileCache.isSupportedMode(mode, -88) || RendererState.checkState(123, ClientState.gameState)) {
            return 0;
        }
        if (ClientConstants.maxHeapMb < 96 && ModeSupport.matchesMode(mode, -5) && featureLevel == 0) {
            return 1;
        }
        return featureLevel;
    }

    /**
     * Applies a preset from heap size and SystemProbe.getMemoryTier. A heap under 96 MB gives
     * minimal level 1. Otherwise a tier of at most 100 gives high (4), 101 to 500 gives low (3),
     * 501 to 1000 gives medium (2) and above 1000 gives minimal (1). Returns that level.
     */
    private final int applyAutoDetectedPreset(boolean save) {
        applyAutoPresetCalls++;
        int level;
        if (ClientConstants.maxHeapMb < 96) {
            level = 1;
            applyMinimalPreset(1);
        } else {
            int memoryTier = SystemProbe.getMemoryTier(-65536);
            if (memoryTier <= 100) {
                level = 4;
                applyHighDetailPreset(18493);
            } else if (memoryTier > 500) {
                if (memoryTier <= 1000) {
                    applyMediumDetailPreset(-12451);
                    level = 2;
                } else {
                    level = 1;
                    applyMinimalPreset(1);
                }
            } else {
                applyLowDetailPreset(false);
                level = 3;
            }
        }
        if (save == true) {
            saveSettings(85, null);
        }
        // Any active toolkit other than 0 is replaced by the default toolkit, both in the saved
        // field and in the live renderer.
        if (ActiveToolkit.toolkitId != 0) {
            toolkit = GraphicsModeProfile.defaultToolkit();
            ResourceReference.switchRenderer(GraphicsModeProfile.defaultToolkit(), (byte) 73);
        }
        // Token 0 makes saveSettings close the store and request a refresh.
        saveSettings(0, ClientHolder.clientInfo);
        return level;
    }

    /**
     * Medium keeps hdEnabled on but turns off every other effect; compared with minimal it also
     * keeps enabledFlag and autoDetect true.
     */
    final void applyMediumDetailPreset(int token) {
        applyMediumPresetCalls++;
        if (token != -12451) {
            applyPresetByToolkit(-25, (byte) 68, 105);
        }
        setEnabledFlag(true, (byte) 89);
        antialiasEnabled = false;
        reflectionsEnabled = false;
        lightingMode = 0;
        shadowsEnabled = false;
        storedMode = 0;
        mode = 0;
        particlesEnabled = false;
        fogEnabled = false;
        shadowQuality = 0;
        textureQuality = 0;
        hdEnabled = true;
        vsyncEnabled = false;
        highResTextures = false;
        bloomEnabled = false;
        waterEnabled = false;
        textureFiltering = false;
        DebugFlag.setRendererMode(0, true);
        autoDetect = true;
        anisotropyLevel = 0;
        softShadows = false;
        setDefaultScaleLevel(687);
        setPolicyLevel(false, 2);
        presetLevel = 2;
        SettingsNotifier.notifyChanged(125);
    }

    /**
     * Any token other than 28869 returns 15 at once. Otherwise returns 0 while pendingState is
     * set, 1 when the feature is not allowed, and then 2 or 1 depending on textureFiltering.
     */
    final int checkPendingState(int token, int feature) {
        if (token != 28869) {
            return 15;
        }
        checkPendingCalls++;
        if (pendingState) {
            return 0;
        }
        if (!isFeatureAllowed(feature, 97)) {
            return 1;
        }
        return textureFiltering ? 2 : 1;
    }

    /**
     * Writes the current settings through writeSettings into a buffer sized by
     * DebugFlag.settingsBufferSize and stores buffer.position bytes. A null client returns at
     * once. Request and write failures are swallowed.
     */
    final void saveSettings(int token, ClientInfo client) {
        saveSettingsCalls++;
        if (client == null) {
            return;
        }
        DiskStore store = null;
        try {
            AsyncRequest request = client.requestFile(true, -25857, "");
            // Busy-waits in 1 ms sleeps until the request leaves state 0; state 1 means the result
            // is a usable DiskStore.
            while (request.state == 0) {
                ItemDefinition.sleep(token - 1, 1L);
            }
            if (request.state == 1) {
                store = (DiskStore) request.result;
                StreamBuffer buffer = new StreamBuffer(DebugFlag.settingsBufferSize(-15195));
                writeSettings(buffer, (byte) 98);
                store.write(buffer.buffer, 0, -20626, buffer.position);
            }
        } catch (Exception ignored) {
        }
        // Only token 0 closes the store and requests a graphics refresh; any other token returns
        // here with the store as it is.
        if (token != 0) {
            return;
        }
        try {
            if (store != null) {
                store.close((byte) 106);
            }
        } catch (Exception ignored) {
        }
        GraphicsTransitionGate.requestGraphicsSettingsRefresh();
    }

    /**
     * Returns true when check is false or mode is nonzero; only mode 0 with check set reports
     * enabledFlag.
     */
    final boolean isEnabledFlag(int mode, boolean check) {
        if (!check) {
            return true;
        }
        isEnabledCalls++;
        if (mode == 0) {
            return enabledFlag;
        }
        return true;
    }

    /**
     * Every feature-level change marks preferences dirty and drops the cached toolkit list, so
     * neither keeps state from the old level.
     */
    final void setPolicyLevel(boolean clearCache, int featureLevel) {
        setPolicyLevelCalls++;
        if (clearCache) {
            pendingState = false;
        }
        PreferenceState.dirty = true;
        ToolkitCache.cachedToolkits = null;
        this.featureLevel = featureLevel;
    }

    /**
     * A scale multiplier of 1 or less gives scaleMode 2, larger gives 4. Callers pass 687, which
     * skips the readSettings call.
     */
    private final void setDefaultScaleLevel(int token) {
        if (DebugFlag.scaleMultiplier <= 1) {
            scaleMode = 2;
        } else {
            scaleMode = 4;
        }
        if (token != 687) {
            readSettings(null, (byte) -82);
        }
        setPolicyCalls++;
    }

    /**
     * Low detail enables most effects but not water. It sets shadow and texture quality 1, feature
     * level 1 and presetLevel 3; highResTextures comes from the argument.
     */
    final void applyLowDetailPreset(boolean highRes) {
        setEnabledFlag(true, (byte) 89);
        applyLowPresetCalls++;
        vsyncEnabled = true;
        antialiasEnabled = true;
        fogEnabled = true;
        waterEnabled = false;
        hdEnabled = true;
        storedMode = 0;
        mode = 0;
        textureFiltering = true;
        bloomEnabled = true;
        lightingMode = 1;
        shadowsEnabled = true;
        particlesEnabled = true;
        shadowQuality = 1;
        textureQuality = 1;
        reflectionsEnabled = true;
        highResTextures = highRes;
        if (ClientConstants.maxHeapMb > 95) {
            DebugFlag.setRendererMode(1, true);
        } else {
            DebugFlag.setRendererMode(0, true);
        }
        anisotropyLevel = 0;
        autoDetect = true;
        softShadows = false;
        setDefaultScaleLevel(687);
        setPolicyLevel(false, 1);
        presetLevel = 3;
        SettingsNotifier.notifyChanged(127);
    }

    /**
     * The modulo line needs (-33 - unused) / 58 to be nonzero, or it throws ArithmeticException;
     * callers pass 97 and 46, giving -2 and -1. Only feature 0, while unusedFlag is clear, depends
     * on enabledFlag; every other id is allowed.
     */
    final boolean isFeatureAllowed(int featureId, int unused) {
        int remainder = -118 % ((-33 - unused) / 58);
        featureCheckCalls++;
        if (featureId == 0 && !unusedFlag) {
            return enabledFlag;
        }
        return true;
    }

    /**
     * Used for the toolkit 2 score. Above 12000 gives high (4), 5001 to 12000 gives low (3), 2001
     * to 5000 gives medium (2) and 2000 or less gives minimal (1). Token 71 skips the preliminary
     * auto preset.
     */
    private final int applyPresetForSize(byte token, int metric) {
        applyPresetForSizeCalls++;
        if (token != 71) {
            applyAutoDetectedPreset(false);
        }
        int level;
        if (metric <= 12000) {
            if (metric <= 5000) {
                if (metric <= 2000) {
                    level = 1;
                    applyMinimalPreset(1);
                } else {
                    applyMediumDetailPreset(-12451);
                    level = 2;
                }
            } else {
                applyLowDetailPreset(false);
                level = 3;
            }
        } else {
            applyHighDetailPreset(18493);
            level = 4;
        }
        // If the active toolkit is not 2, the default toolkit is saved and switched to rather than
        // toolkit 2 itself.
        if (ActiveToolkit.toolkitId != 2) {
            toolkit = GraphicsModeProfile.defaultToolkit();
            ResourceReference.switchRenderer(GraphicsModeProfile.defaultToolkit(), (byte) 63);
        }
        saveSettings(0, ClientHolder.clientInfo);
        return level;
    }

    /**
     * An unused value of -55 or higher returns -84 without doing anything; callers pass -110 and
     * -112. Score bands: above 20000 gives 4, 10001 to 20000 gives 3, 5001 to 10000 gives 2, and
     * at most 5000 gives 1. For example, 11000 applies the low preset, level 3.
     */
    private final int applyPresetByToolkit(int metric, byte unused, int toolkitId) {
        if (unused >= -55) {
            return -84;
        }
        applyPresetByToolkitCalls++;
        int level;
        if (metric > 20000) {
            applyHighDetailPreset(18493);
            level = 4;
        } else if (metric <= 10000) {
            if (metric > 5000) {
                applyMediumDetailPreset(-12451);
                level = 2;
            } else {
                level = 1;
                applyMinimalPreset(1);
            }
        } else {
            applyLowDetailPreset(false);
            level = 3;
        }
        // The renderer is switched only when the benchmarked toolkit differs from the active one.
        if (toolkitId != ActiveToolkit.toolkitId) {
            toolkit = toolkitId;
            ResourceReference.switchRenderer(toolkitId, (byte) 21);
        }
        saveSettings(0, ClientHolder.clientInfo);
        return level;
    }

    /**
     * Parses the format written by writeSettings. The first byte is the version; versions outside
     * 0 to 22, or a buffer shorter than the size required for that version, leave every field
     * untouched. Later versions append fields, so each read is gated on a minimum version and
     * missing fields keep their current values or are derived.
     */
    private final void readSettings(StreamBuffer buffer, byte token) {
        readSettingsCalls++;
        if (buffer.buffer.length - buffer.position < 1) {
            return;
        }
        int version = buffer.readUnsignedByte();
        if (version >= 0 && version <= 22) {
            int requiredBytes;
            if (version == 22) {
                requiredBytes = 45;
            } else if (version == 21) {
                requiredBytes = 44;
            } else if (version == 20) {
                requiredBytes = 43;
            } else if (version == 19) {
                requiredBytes = 42;
            } else if (version == 18) {
                requiredBytes = 41;
            } else if (version == 17) {
                requiredBytes = 40;
            } else if (version == 16) {
                requiredBytes = 38;
            } else if (version == 15) {
                requiredBytes = 37;
            } else if (version == 14) {
                requiredBytes = 36;
            } else if (version == 13) {
                requiredBytes = 35;
            } else if (version == 12) {
                requiredBytes = 34;
            } else if (version == 11) {
                requiredBytes = 33;
            } else if (version == 10) {
                requiredBytes = 32;
            } else if (version == 9) {
                requiredBytes = 31;
            } else if (version == 8) {
                requiredBytes = 30;
            } else if (version == 7) {
                requiredBytes = 29;
            } else if (version == 6) {
                requiredBytes = 28;
            } else if (version == 5) {
                requiredBytes = 28;
            } else if (version == 4) {
                requiredBytes = 24;
            } else if (version == 3) {
                requiredBytes = 23;
            } else if (version == 2) {
                requiredBytes = 22;
            } else if (version == 1) {
                requiredBytes = 23;
            } else {
                requiredBytes = 19;
            }
            // The size check happens before any field is read, so a truncated file never applies a
            // partial set. For example, version 22 needs 45 bytes after the version byte.
            if (requiredBytes > buffer.buffer.length - buffer.position) {
                return;
            }
            // Values read from the file are clamped to the ranges the presets use, such as
            // renderScale 1 to 4 and textureQuality up to 2.
            renderScale = buffer.readUnsignedByte();
            if (renderScale < 1) {
                renderScale = 1;
            } else if (renderScale > 4) {
                renderScale = 4;
            }
            setEnabledFlag(buffer.readUnsignedByte() == 1, (byte) 89);
            textureFiltering = buffer.readUnsignedByte() == 1;
            hdEnabled = buffer.readUnsignedByte() == 1;
            shadowsEnabled = buffer.readUnsignedByte() == 1;
            // Before version 12, lightingMode is only on/off; from version 12 it is overwritten
            // with the full byte below.
            lightingMode = buffer.readUnsignedByte() == 1 ? 1 : 0;
            fogEnabled = buffer.readUnsignedByte() == 1;
            reflectionsEnabled = buffer.readUnsignedByte() == 1;
            bloomEnabled = buffer.readUnsignedByte() == 1;
            textureQuality = buffer.readUnsignedByte();
            if (textureQuality > 2) {
                textureQuality = 2;
            }
            if (version >= 17) {
                shadowQuality = buffer.readUnsignedByte();
            }
            // Versions 0 and 1 store a second byte after vsync that is read and discarded to keep
            // the stream aligned.
            if (version < 2) {
                vsyncEnabled = buffer.readUnsignedByte() == 1;
                buffer.readUnsignedByte();
            } else {
                vsyncEnabled = buffer.readUnsignedByte() == 1;
                if (version >= 17) {
                    highResTextures = buffer.readUnsignedByte() == 1;
                }
            }
            waterEnabled = buffer.readUnsignedByte() == 1;
            particlesEnabled = buffer.readUnsignedByte() == 1;
            mode = buffer.readUnsignedByte();
            if (mode > 2) {
                mode = 2;
            }
            // storedMode always mirrors the clamped mode after loading.
            storedMode = mode;
            flagD = buffer.readUnsignedByte() == 1;
            volumeA = buffer.readUnsignedByte();
            if (volumeA > 127) {
                volumeA = 127;
            }
            // Files older than version 20 have no separate volumeB, so it copies volumeA; volumeE
            // likewise copies volumeC before version 21.
            if (version >= 20) {
                volumeB = buffer.readUnsignedByte();
                if (volumeB > 127) {
                    volumeB = 127;
                }
            } else {
                volumeB = volumeA;
            }
            volumeC = buffer.readUnsignedByte();
            volumeD = buffer.readUnsignedByte();
            if (volumeD > 127) {
                volumeD = 127;
            }
            if (version < 21) {
                volumeE = volumeC;
            } else {
                volumeE = buffer.readUnsignedByte();
                if (volumeE > 127) {
                    volumeE = 127;
                }
            }
            if (version >= 1) {
                widthValue = buffer.readUnsignedShort();
                heightValue = buffer.readUnsignedShort();
            }
            // Any token other than 95 stops after width and height, leaving the later fields
            // unread.
            if (token != 95) {
                return;
            }
            if (version >= 3 && version < 6) {
                // skipped obsolete byte
                buffer.readUnsignedByte();
            }
            if (version >= 4) {
                // A heap under 96 MB forces renderer mode 0 whatever was saved, matching the
                // constructor and preset rules.
                int rendererMode = buffer.readUnsignedByte();
                if (rendererMode < 0 || rendererMode > 2) {
                    rendererMode = 0;
                }
                if (ClientConstants.maxHeapMb < 96) {
                    rendererMode = 0;
                }
                DebugFlag.setRendererMode(rendererMode, true);
            }
            if (version >= 5) {
                savedInt = buffer.readInt();
            }
            // Keeps the raw mode byte before savedMode is normalised to 1 or 2, because files
            // before version 14 derive the toolkit from it: 0 gives the default toolkit, anything
            // else toolkit 1.
            int override = 0;
            if (version >= 6) {
                savedMode = override = buffer.readUnsignedByte();
            }
            if (savedMode != 1 && savedMode != 2) {
                savedMode = 2;
            }
            if (version >= 7) {
                overrideFlag = buffer.readUnsignedByte() == 1;
            }
            if (version >= 8) {
                flagB = buffer.readUnsignedByte() == 1;
            }
            if (version >= 9) {
                anisotropyLevel = buffer.readUnsignedByte();
            }
            // The saved anisotropy level must not exceed the limit ToolkitLimits gives for the
            // current max heap, or it resets to 0.
            if (anisotropyLevel < 0 || anisotropyLevel > ToolkitLimits.getMaxToolkit(ClientConstants.maxHeapMb, -32769)) {
                anisotropyLevel = 0;
            }
            if (version >= 10) {
                softShadows = buffer.readUnsignedByte() != 0;
            }
            if (version >= 11) {
                flagC = buffer.readUnsignedByte() != 0;
            }
            if (version >= 12) {
                lightingMode = buffer.readUnsignedByte();
            }
            if (lightingMode < 0 || lightingMode > 2) {
                lightingMode = 1;
            }
            if (version >= 13) {
                autoDetect = (buffer.readUnsignedByte() == 1);
            }
            if (version < 14) {
                if (override == 0) {
                    toolkit = GraphicsModeProfile.defaultToolkit();
                } else {
                    toolkit = 1;
                }
            } else {
                toolkit = GraphicsModeProfile.normalizeSelectableToolkit(buffer.readUnsignedByte());
            }
            // Toolkit ids outside 0 to 5 fall back to the default toolkit.
            if (toolkit < 0 || toolkit > 5) {
                toolkit = GraphicsModeProfile.defaultToolkit();
            }
            if (version >= 15) {
                scaleMode = buffer.readUnsignedByte();
                if (scaleMode < 0 || scaleMode > 4) {
                    if (DebugFlag.scaleMultiplier == 1) {
                        scaleMode = 2;
                    } else {
                        scaleMode = 4;
                    }
                }
            }
            if (version >= 16) {
                antialiasEnabled = buffer.readUnsignedByte() == 1;
                try {
                    // Antialiasing is forced off on machines with at most 268435456 bytes (256
                    // MiB) of physical memory. A Throwable from the memory query keeps the saved
                    // value.
                    if (jagmisc.getTotalPhysicalMemory() <= 268435456L) {
                        antialiasEnabled = false;
                    }
                } catch (Throwable ignored) {
                }
            }
            if (version < 17) {
                toolkit = GraphicsModeProfile.normalizeSelectableToolkit(toolkit);
            }
            if (version >= 18) {
                presetLevel = buffer.readUnsignedByte();
                if (presetLevel < 0 || presetLevel > 4) {
                    presetLevel = 0;
                }
            }
            // Before version 19, the feature level is derived from presetLevel the same way the
            // presets set it: 1 or 2 give 2, 3 gives 1, and anything else gives 0.
            if (version >= 19) {
                featureLevel = buffer.readUnsignedByte();
            } else if (presetLevel != 1 && presetLevel != 2) {
                if (presetLevel == 3) {
                    featureLevel = 1;
                } else {
                    featureLevel = 0;
                }
            } else {
                featureLevel = 2;
            }
            if (version >= 22) {
                extraLevel = buffer.readUnsignedByte();
            }
        }
    }

    /**
     * Only token 89 updates the flag. It also pushes the detail state to the definition cache when
     * one exists: with toolkit 0 and unusedFlag clear, detail is enabled exactly when enabledFlag
     * is false; on any other toolkit it is set to false.
     */
    final void setEnabledFlag(boolean enabled, byte token) {
        setEnabledFlagCalls++;
        if (token == 89) {
            enabledFlag = enabled;
            if (ClearKeyEvents.definitionCache != null) {
                ClearKeyEvents.definitionCache.setDetailEnabled(21272, !isFeatureAllowed(ActiveToolkit.toolkitId, 46));
            }
        }
    }

    /**
     * Minimal turns every effect off, including hdEnabled and autoDetect, and uses feature level
     * 2. presetLevel comes from the caller, which passes 1.
     */
    final void applyMinimalPreset(int presetLevel) {
        setEnabledFlag(false, (byte) 89);
        applyMinimalPresetCalls++;
        fogEnabled = false;
        waterEnabled = false;
        storedMode = 0;
        mode = 0;
        highResTextures = false;
        reflectionsEnabled = false;
        particlesEnabled = false;
        bloomEnabled = false;
        shadowQuality = 0;
        textureQuality = 0;
        textureFiltering = false;
        vsyncEnabled = false;
        shadowsEnabled = false;
        lightingMode = 0;
        antialiasEnabled = false;
        hdEnabled = false;
        DebugFlag.setRendererMode(0, true);
        softShadows = false;
        autoDetect = false;
        anisotropyLevel = 0;
        setDefaultScaleLevel(687);
        setPolicyLevel(false, 2);
        this.presetLevel = presetLevel;
        SettingsNotifier.notifyChanged(127);
    }

    /**
     * Defaults are set before the file is read so any field the saved version lacks keeps a
     * sensible value. A null client throws inside the try and is caught, so it only gets the
     * defaults and is not saved.
     */
    GraphicsPreferences(ClientInfo client) {
        unusedFlag = false;
        pendingState = false;
        overrideB = false;
        overrideC = false;
        presetLevel = 3;
        renderScale = 3;
        setEnabledFlag(true, (byte) 89);
        shadowsEnabled = true;
        heightValue = 0;
        particlesEnabled = true;
        textureQuality = 2;
        vsyncEnabled = true;
        fogEnabled = true;
        widthValue = 0;
        volumeB = 127;
        volumeA = 127;
        volumeE = 0;
        lightingMode = 1;
        highResTextures = false;
        shadowQuality = 0;
        storedMode = 0;
        reflectionsEnabled = true;
        waterEnabled = true;
        flagD = true;
        volumeC = 0;
        hdEnabled = true;
        bloomEnabled = true;
        volumeD = 127;
        textureFiltering = true;
        mode = 0;
        if (ClientConstants.maxHeapMb >= 96) {
            DebugFlag.setRendererMode(2, true);
        } else {
            DebugFlag.setRendererMode(0, true);
        }
        savedMode = 2;
        if (DebugFlag.scaleMultiplier == 1) {
            scaleMode = 2;
        } else {
            scaleMode = 4;
        }
        overrideFlag = false;
        autoDetect = true;
        softShadows = false;
        toolkit = GraphicsModeProfile.defaultToolkit();
        featureLevel = 0;
        anisotropyLevel = 0;
        flagC = true;
        savedInt = 0;
        flagB = false;
        // Startup safe defaults are applied before loading, and again afterwards when loading
        // fails.
        GraphicsModeProfile.applyStartupSafeDefaults(this);
        DiskStore store = null;
        boolean loaded = false;
        try {
            AsyncRequest request = client.requestFile(true, -25857, "");
            while (request.state == 0) {
                ItemDefinition.sleep(-1, 1L);
            }
            if (request.state == 1) {
                store = (DiskStore) request.result;
                // Reads the whole file in a loop because a single read may return fewer bytes. A
                // -1 before the end throws, which lands in the catch below with loaded still
                // false.
                byte[] bytes = new byte[(int) store.length(0)];
                int offset = 0;
                while (offset < bytes.length) {
                    int read = store.read(bytes, (byte) -37, offset, bytes.length - offset);
                    if (read == -1) {
                        throw new IOException("EOF");
                    }
                    offset += read;
                }
                // loaded is decided from the raw bytes before parsing. If it is false, the safe
                // defaults below override whatever readSettings applied.
                loaded = GraphicsModeProfile.hasSavedToolkit(bytes);
                readSettings(new StreamBuffer(bytes), (byte) 95);
            }
        } catch (Exception ignored) {
        }
        if (!loaded) {
            GraphicsModeProfile.applyStartupSafeDefaults(this);
        }
        // The toolkit-specific antialias and HD policies run after loading and defaults so they
        // see the final toolkit.
        GraphicsModeProfile.applySavedAntialiasPolicy(this, toolkit);
        GraphicsModeProfile.applyHdDetailPolicy(this, toolkit);
        // savedMode is forced to 1 after loading, whatever the file held.
        savedMode = 1;
        try {
            if (store != null) {
                store.close((byte) 106);
            }
        } catch (Exception ignored) {
        }
        // A missing or unusable settings file is replaced by writing the current defaults once.
        if (!loaded && client != null) {
            saveSettings(0, client);
        }
    }
}
