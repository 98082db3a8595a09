/**
 * Holds one camera's yaw, pitch, zoom, scene id, horizontal offset and fog depth, and copies them
 * into an existing instance or a new one. Static methods load interface definition groups on
 * demand from an archive, report the display mode, and clear a small flag cache and a scene cache.
 * loadInterfaceGroup sets the group's loaded flag once it has walked every file, so later calls
 * for that group return true at once. Static counters record how often each method runs.
 */
final class CameraState {
    int pitch;
    int zoom;
    int fogDepth;
    static int frameCounter;
    static int state;
    static boolean updated;
    // Depth of the near plane that depth slopes are measured from.
    static int unusedCount;
    // The active NPC nodes (SharedTables.activeCount used), rebuilt from NpcStore.npcTable.
    static NpcNode[] entities = new NpcNode[32768];
    /**
     * Stays 128 for instances built by the public constructor; the private constructor overwrites
     * it with the copied value.
     */
    int yaw = 128;
    static boolean[] flagCache;
    static SceneCacheEntry[] sceneCache;
    static int defaultDetail;
    static int displayModeCalls;
    static int copyFromCalls;
    static int copyCalls;
    int sceneId;
    static int loadCalls;
    int offsetX;

    /**
     * Returns false only when the archive reports the group missing. Otherwise it decodes each
     * file whose slot is still null, patches the whole group and sets the loaded flag. A file
     * whose bytes come back null leaves its slot null, yet the group is still marked loaded.
     */
    static final boolean loadInterfaceGroup(int groupId, int check) {
        loadCalls++;
        if (InterfaceState.loadedGroups[groupId]) {
            return true;
        }
        if (!ConfigKeyTableC.idx3.hasGroup(31271, groupId)) {
            return false;
        }
        int fileCount = ConfigKeyTableC.idx3.getFileCount(groupId, check);
        // An empty group is marked loaded without creating an array, so
        // interfaceDefinitions[groupId] stays null for it.
        if (fileCount == 0) {
            InterfaceState.loadedGroups[groupId] = true;
            return true;
        }
        // An existing array is reused, so definitions decoded by an earlier call are kept and only
        // null slots are filled.
        if (ComponentRegistry.interfaceDefinitions[groupId] == null) {
            ComponentRegistry.interfaceDefinitions[groupId] = new InterfaceDefinition[fileCount];
        }
        for (int i = 0; fileCount > i; i++) {
            if (ComponentRegistry.interfaceDefinitions[groupId][i] == null) {
                byte[] file = ConfigKeyTableC.idx3.getFile(groupId, i);
                if (file != null) {
                    final InterfaceDefinition interfaceDefinition = new InterfaceDefinition();
                    // The definition is stored before decoding, so if the check or decode below
                    // throws, the slot stays filled and a later call will not decode that file
                    // again.
                    ComponentRegistry.interfaceDefinitions[groupId][i] = interfaceDefinition;
                    // Packs the group into the upper 16 bits and the file index into the lower:
                    // group 548, file 185 gives 548 * 65536 + 185 = 35913913.
                    interfaceDefinition.uid = i + (groupId << 16);
                    // ~b is 0 only when b is -1, so a file is accepted only when its first byte is
                    // 0xFF; any other first byte throws.
                    if (~file[0] != 0) {
                        throw new IllegalStateException("if1");
                    }
                    interfaceDefinition.decode(new StreamBuffer(file),(byte) -117);
                    // Component 185 of group 548 and component 221 of group 746 get the same
                    // rewrite: options 0 and 1 replaced, option 7 cleared, and optionText and
                    // actionName dropped.
                    if (groupId == 548 && i == 185) {
                        interfaceDefinition.setOption((byte) -117, 0, "Open/Close XP counter");
                        interfaceDefinition.setOption((byte) -117, 1, "Reset XP counter");
                        interfaceDefinition.setOption((byte) -117, 7, null);
                        interfaceDefinition.optionText = null;
                        interfaceDefinition.actionName = null;
                    } else {
                        if (groupId == 746 && i == 221) {
                            interfaceDefinition.setOption((byte) -117, 0, "Open/Close XP counter");
                            interfaceDefinition.setOption((byte) -117, 1, "Reset XP counter");
                            interfaceDefinition.setOption((byte) -117, 7, null);
                            interfaceDefinition.optionText = null;
                            interfaceDefinition.actionName = null;
                        }
                    }
                }
            }
        }
        // Runs after all files are decoded, on the group's whole array.
        ClientInterfacePatcher.patchInterfaceGroup(groupId, ComponentRegistry.interfaceDefinitions[groupId]);
        InterfaceState.loadedGroups[groupId] = true;
        return true;
    }

    /**
     * A fullscreen frame takes precedence and gives 3. Otherwise a scaled-display request gives 2,
     * and neither gives 1.
     */
    static final int getDisplayMode() {
        displayModeCalls++;
        if (FullscreenMode.frame != null) {
            return 3;
        }
        if (!DisplayModeFlags.scaledDisplayRequested) {
            return 1;
        }
        return 2;
    }

    final void copyFrom(boolean refreshDisplayMode, CameraState cameraState) {
        copyFromCalls++;
        yaw = cameraState.yaw;
        pitch = cameraState.pitch;
        sceneId = cameraState.sceneId;
        zoom = cameraState.zoom;
        // The result is discarded; the call only raises displayModeCalls.
        if (refreshDisplayMode) getDisplayMode();
        offsetX = cameraState.offsetX;
        fogDepth = cameraState.fogDepth;
    }

    public static void clearCaches(int n) {
        flagCache = null;
        sceneCache = null;
        // Any argument other than 28584 recurses once with 28584, which clears the same fields again
        // and then stops.
        if (n != 28584) {
            CameraState.clearCaches(28584);
        }
    }

    CameraState(int sceneId) {
        this.zoom = 128;
        this.sceneId = sceneId;
    }

    /**
     * A nonzero n also nulls the shared flagCache, which affects every instance.
     */
    final CameraState copy(int n) {
        copyCalls++;
        if (n != 0) {
            flagCache = null;
        }
        return new CameraState(this.sceneId, this.yaw, this.zoom, this.pitch, this.fogDepth, this.offsetX);
    }

    private CameraState(int sceneId, int yaw, int zoom, int pitch, int fogDepth, int offsetX) {
        // The 128 is overwritten by the zoom argument three lines below.
        this.zoom = 128;
        this.offsetX = offsetX;
        this.pitch = pitch;
        this.zoom = zoom;
        this.sceneId = sceneId;
        this.fogDepth = fogDepth;
        this.yaw = yaw;
    }

    static {
        // clearCaches nulls both caches, so they are not rebuilt after that.
        sceneCache = new SceneCacheEntry[1024];
        defaultDetail = 2;
        copyFromCalls = 0;
        copyCalls = 0;
        frameCounter = 0;
        loadCalls = 0;
        displayModeCalls = 0;
        flagCache = new boolean[100];
    }
}
