/**
 * Runs the client's startup loading one step per call: each call executes the block for the
 * current StageState.stage. A block returns a progress figure early while it waits on memory,
 * cache indexes, native libraries or files; otherwise control falls through to the result of
 * CacheBase.advanceCursor(-3). Later stages rely on static fields filled by earlier ones, so they
 * only work in order. For example, stage 3 reads the indexes opened in stage 2, stages 20 to 31
 * use the indexes opened in stage 8, and stage 30 releases the stage-3 loading-screen objects. The
 * fields hold a call counter and the viewport offsets.
 */
final class ViewportOffsets {

    static int pendingStage;
    static int stageRetries = 0;
    /**
     * Incremented once on every call to updateLoadProgress, including the single nested call it
     * makes to itself.
     */
    static int updateCount;
    /** Offset of the game viewport inside the canvas: x (stageFlags) and y. */
    static int stageFlags = 0;
    static int offsetY;


    /**
     * Returns a progress value, mostly a percentage from 0 to 100, for the current stage. When
     * nested is true, it calls itself once with false after the stage-21 block and discards that
     * result, so the recursion is never more than one level deep.
     */
    static final int updateLoadProgress(boolean nested) {
        // Until the flag is set, each call scans the queued key events for 's' or 'S'. Stage 30
        // reads this flag: if the key was seen, it switches to renderer 0 instead of the toolkit
        // stored in the preferences. Once the flag is true, the scan is skipped.
        if (!PreferencesHolder.preferences.soundKeyFound) {
            for (int index = 0; KeyQueue.eventCount > index; index++) {
                if (WorldMapState.keyEvents[index].getKeyChar(17220) == 's' || WorldMapState.keyEvents[index].getKeyChar(17220) == 'S') {
                    PreferencesHolder.preferences.soundKeyFound = true;
                    break;
                }
            }
        }
        updateCount++;
        if (StageState.stage == ContainerType.TYPE_0) {
            // Hold off for up to 5 seconds while memory use is high, collecting garbage at most once per second
            Runtime runtime = Runtime.getRuntime();
            // Memory in use, in KB, taken as total minus free heap. For example, 64 MB total with
            // 40 MB free gives 24576, which is above the 16384 (16 MB) limit tested below.
            int localPlayerX = (int) ((runtime.totalMemory() + -runtime.freeMemory()) / 1024L);
            long now = SceneGridReset.getSyncedTime(0);
            // Recorded only on the first sample taken while firstSample is still zero, so the 5000
            // ms window is measured from that point.
            if (TimeHolder.firstSample == 0L) {
                TimeHolder.firstSample = now;
            }

            // Returns 0 while usage is above 16384 KB and the window is still open. Once 5000 ms
            // have passed, the stage proceeds whatever the usage is.
            if (localPlayerX > 16384 && 5000L > now + -TimeHolder.firstSample) {
                // Throttles System.gc so it runs at most once per 1000 ms of synced time.
                if (now + -GcTimer.lastGcTime > 1000L) {
                    System.gc();
                    GcTimer.lastGcTime = now;
                }
                return 0;
            }
        }

        if (ContainerType.TYPE_2 == StageState.stage) {
            // Created lazily once and then reused on every call until its header has loaded.
            if (null == ArchiveHolder3.archiveIndex) {
                ArchiveHolder3.archiveIndex = new ArchiveIndex(TileBoundsX.worker, IndexOpener.openCache(255), ClientRenderSettings.exponent, ClientRenderSettings.modulus);
            }

            // The stage reports 0 until the header is loaded. After that it opens indexes 32, 33
            // and 13, which stage 3 reads.
            if (!ArchiveHolder3.archiveIndex.loadHeader(-16834)) {
                return 0;
            }
            ViewportReset.apply(-12087, 0, false);
            OpacityConfig.idx32 = IndexOpener.openIndex(32, 22570, true, false, 1);
            TextureCache.opcodeCache = IndexOpener.openIndex(33, 22570, true, false, 1);
            FrameHost.idx13 = IndexOpener.openIndex(13, 22570, true, false, 1);
        }

        if (ContainerType.TYPE_3 == StageState.stage) {
            // The return value of isReady is ignored here; this stage measures progress only
            // through the sum below.
            TextureCache.opcodeCache.isReady(-78);

            // Sums four values of up to 100 each, so 400 means everything is complete. Otherwise
            // the average is returned: for example, 100 + 100 + 50 + 50 = 300 gives 75.
            int progress = ScoreTable.scores[33].getValue((byte) -16) + ScoreTable.scores[32].getValue((byte) -16) + ScoreTable.scores[13].getValue((byte) -16) + TextureCache.opcodeCache.getProgress(115);
            if (progress != 400) {
                return progress / 4;
            }
            // Reached only when all four report complete. The entry counts are stored before the
            // loading-screen table is built.
            CameraXStateHolder.pendingCount = OpacityConfig.idx32.getEntryCount(true);
            LimitHolder.defaultLimit = TextureCache.opcodeCache.getEntryCount(true);
            SceneModule.loadDisplaySettings((byte) 77, OpacityConfig.idx32);
            int qualityLevel = PreferencesHolder.preferences.presetLevel;
            ConfigHolder.configTable = new LoadingScreenLayout(ImageCache.cacheEntry, ClientConstants2.language, TextureCache.opcodeCache);
            // Selects the entry ids for the current quality preset and builds one Renderable per
            // id. With an empty list, configEntries is left as it was. Stage 30 sets both the
            // table and these entries to null.
            int[] idList = ConfigHolder.configTable.getIds(qualityLevel, 339);
            SceneObjectFactory factory = new SceneObjectFactory(OpacityConfig.idx32);

            if (idList.length > 0) {
                SceneStateReset.configEntries = new Renderable[idList.length];
                for (int i = 0; SceneStateReset.configEntries.length > i; i++) {
                    SceneStateReset.configEntries[i] = factory.createRenderable(ConfigHolder.configTable.getEntry(idList[i], (byte) 95), -407384121);
                }
            }
        }

        if (ContainerType.TYPE_4 == StageState.stage) {
            AnimationDefinition.setStreams(GroundLightMesh.getRegionPosition(1), FrameHost.idx13, 9216, OpacityConfig.idx32);
        }

        if (StageState.stage == ContainerType.TYPE_5) {
            int maxVramSize = RenderPipelineSub.queryCaps(23384);
            int vramSize = PathBufferHolder.getPathBufferSize(0);

            // Reports max * 100 / size as a percentage while the size is above the maximum. For
            // example, a maximum of 30 against 120 gives 25. Otherwise the stage does not return
            // early.
            if (vramSize > maxVramSize) {
                return maxVramSize * 100 / vramSize;
            }
        }

        if (StageState.stage == ContainerType.TYPE_6) {
            GlBufferObject.loadEntries(false, ComponentDrawer.renderContext);
            GpuSprite.loadSpriteSets(ComponentDrawer.renderContext, (byte) 72);
            Npc.setGameState(-22149, 1);
        }

        if (StageState.stage == ContainerType.TYPE_7) {
            // Builds four HeightClipData objects, one per slot of heightClipDatas, all with the
            // same map size and limit.
            for (int i = 0; i < 4; i++) {
                NoiseRenderer.heightClipDatas[i] = new HeightClipData(MapRegionNode.mapSize, DefinitionHolder.defaultLimit);
            }
        }

        if (StageState.stage == ContainerType.TYPE_8) {
            // Opens cache indexes 0 to 31, each into its own static field, which later stages
            // read. Indexes 5, 23, 26, 28, 30 and 31 pass true as the fourth argument; 6 and 14
            // pass false as the third.
            IndexHost.idx8 = IndexOpener.openIndex(8, 22570, true, false, 1);
            ConfigKeyTable.idx0 = IndexOpener.openIndex(0, 22570, true, false, 1);
            SlotHolderI.idx1 = IndexOpener.openIndex(1, 22570, true, false, 1);
            StageState.idx2 = IndexOpener.openIndex(2, 22570, true, false, 1);
            ConfigKeyTableC.idx3 = IndexOpener.openIndex(3, 22570, true, false, 1);
            ConfigKeyTableD.opcodeCache = IndexOpener.openIndex(4, 22570, true, false, 1);
            LoadTask.idx5 = IndexOpener.openIndex(5, 22570, true, true, 1);
            ComponentRegistry.opcodeCache = IndexOpener.openIndex(6, 22570, false, true, 1);
            ConfigKeyTableG.cacheOne = IndexOpener.openIndex(7, 22570, true, false, 1);
            ConfigKeyTableI.idx9 = IndexOpener.openIndex(9, 22570, true, false, 1);
            ConfigKeyTableJ.opcodeCache = IndexOpener.openIndex(10, 22570, true, false, 1);
            ConfigKeyTableK.sharedArchive = IndexOpener.openIndex(11, 22570, true, false, 1);
            ConfigIndex12.idx12 = IndexOpener.openIndex(12, 22570, true, false, 1);
            IndexSlot.idx14 = IndexOpener.openIndex(14, 22570, false, false, 1);
            IntegerNode.idx15 = IndexOpener.openIndex(15, 22570, true, false, 1);
            KeyedCache.idx16 = IndexOpener.openIndex(16, 22570, true, false, 1);
            LimitHolder.idx17 = IndexOpener.openIndex(17, 22570, true, false, 1);
            ClientScript.opcodeCache = IndexOpener.openIndex(18, 22570, true, false, 1);
            KeyedCache.idx19 = IndexOpener.openIndex(19, 22570, true, false, 1);
            SlotHolderG.idx20 = IndexOpener.openIndex(20, 22570, true, false, 1);
            ConfigKeyTableQ.idx21 = IndexOpener.openIndex(21, 22570, true, false, 1);
            SlotHolderH.idx22 = IndexOpener.openIndex(22, 22570, true, false, 1);
            SlotHolderF.idx23 = IndexOpener.openIndex(23, 22570, true, true, 1);
            SlotHolderA.idx24 = IndexOpener.openIndex(24, 22570, true, false, 1);
            SlotHolderB.idx25 = IndexOpener.openIndex(25, 22570, true, false, 1);
            SlotHolderC.idx26 = IndexOpener.openIndex(26, 22570, true, true, 1);
            ConfigKeyTableW.idx27 = IndexOpener.openIndex(27, 22570, true, false, 1);
            LoadingScreenLayout.idx28 = IndexOpener.openIndex(28, 22570, true, true, 1);
            ConfigKeyTableY.idx29 = IndexOpener.openIndex(29, 22570, true, false, 1);
            SlotHolderD.idx30 = IndexOpener.openIndex(30, 22570, true, true, 1);
            IndexSlot.idx31 = IndexOpener.openIndex(31, 22570, true, true, 1);
        }

        if (StageState.stage == ContainerType.TYPE_9) {
            int progress = 0;

            // Weighted progress over the 34 indexes: each term is score * weight / 100, truncated
            // per term. For example, score 50 with weight 20 adds 10. At full completion each term
            // equals its weight exactly, so the stage proceeds only when the sum is exactly 100.
            for (int i = 0; i < 34; i++) {
                progress += ScoreTable.scores[i].getValue((byte) -16) * WeightHolder.weights[i] / 100;
            }

            if (progress != 100) {
                return progress;
            }
            // Once complete, the cache is initialised from index 8, and setStreams is called again
            // with index 8 where stage 4 passed index 32.
            InterfaceRedrawFlagsHolder.initCache(false, IndexHost.idx8);
            AnimationDefinition.setStreams(GroundLightMesh.getRegionPosition(1), FrameHost.idx13, 9216, IndexHost.idx8);
        }

        if (StageState.stage == ContainerType.TYPE_10) {
            ClientConstants.initMapLoader(false);
            Npc.setGameState(-22149, 2);
        }

        if (StageState.stage == ContainerType.TYPE_11) {
            ConfigLoader.loadConfig(false, SlotHolderD.idx30, SinkHolder.sink);
        }

        if (StageState.stage == ContainerType.TYPE_12) {
            // Returns the progress of index 28 until it is ready. It then parses entries 1 and 3
            // of that index.
            if (!LoadingScreenLayout.idx28.isReady(-65)) {
                return LoadingScreenLayout.idx28.getProgress(108);
            }
            MapDataLoader.parseMapData(LoadingScreenLayout.idx28.readEntry((byte) 33, 1), (byte) 1);
            LocalPlayerSync.wrapBuffer((byte) -115, LoadingScreenLayout.idx28.readEntry((byte) 33, 3));
            // When angle is not -1, the stage reports 99 until that entry of index 7 (cacheOne) is
            // ready.
            if (-1 != AngleConstants.angle && !ConfigKeyTableG.cacheOne.isEntryReady((byte) 100, AngleConstants.angle, 0)) {
                return 99;
            }
        }

        if (StageState.stage == ContainerType.TYPE_13) {
            // Stages 13 to 18 each poll one named library. A score from 0 to 99 is returned as
            // progress; a negative score or 100 falls through.
            int libraryProgress = VersionChecker.queryScore("jaggl", (byte) 66);
            if (libraryProgress >= 0 && 100 > libraryProgress) {
                return libraryProgress;
            }
        }

        if (StageState.stage == ContainerType.TYPE_14) {
            int libraryProgress = VersionChecker.queryScore("jagdx", (byte) 119);
            if (libraryProgress >= 0 && 100 > libraryProgress) {
                return libraryProgress;
            }
        }

        if (ContainerType.TYPE_15 == StageState.stage) {
            int libraryProgress = VersionChecker.queryScore("jagmisc", (byte) -59);
            if (libraryProgress >= 0 && 100 > libraryProgress) {
                return libraryProgress;
            }

            // Only a score of exactly 100 triggers the client notification.
            if (100 == libraryProgress) {
                ClientHolder.client.notifyStage(5754);
            }
        }

        if (StageState.stage == ContainerType.TYPE_16) {
            int libraryProgress = VersionChecker.queryScore("sw3d", (byte) -87);
            if (libraryProgress >= 0 && 100 > libraryProgress) {
                return libraryProgress;
            }
        }

        if (StageState.stage == ContainerType.TYPE_17) {
            int libraryProgress = VersionChecker.queryScore("jaclib", (byte) -111);
            if (libraryProgress >= 0 && 100 > libraryProgress) {
                return libraryProgress;
            }

            // As in stage 15, only a full score of 100 triggers the client call.
            if (100 == libraryProgress) {
                ClientHolder.client.notifyRetry((byte) -55);
            }
        }

        if (StageState.stage == ContainerType.TYPE_18) {
            int libraryProgress = VersionChecker.queryScore("hw3d", (byte) -105);
            if (libraryProgress >= 0 && 100 > libraryProgress) {
                return libraryProgress;
            }
        }

        // Reports 0 until index 31 is ready; nothing is built in this stage.
        if (ContainerType.TYPE_19 == StageState.stage && !IndexSlot.idx31.isReady(-110)) {
            return 0;
        }

        if (StageState.stage == ContainerType.TYPE_20) {
            if (!SlotHolderC.idx26.isReady(-76)) {
                return SlotHolderC.idx26.getProgress(113);
            }

            // Builds the NPC list from indexes 26, 9 and 8. Stage 21 passes it on to
            // ChatState.init.
            IntBufferHolder.npcList = new NpcList(SlotHolderC.idx26, ConfigKeyTableI.idx9, IndexHost.idx8);
        }

        if (StageState.stage == ContainerType.TYPE_21) {
            // Each index's isReady is called before its getProgress is read. Twelve indexes are
            // summed, so 1200 means all are complete. For example, eleven at 100 and one at 40
            // give 1140, reported as 95.
            StageState.idx2.isReady(-106);

            int v = 0;
            v += StageState.idx2.getProgress(127);
            KeyedCache.idx16.isReady(-70);
            v += KeyedCache.idx16.getProgress(116);
            LimitHolder.idx17.isReady(-62);
            v += LimitHolder.idx17.getProgress(107);
            ClientScript.opcodeCache.isReady(-84);
            v += ClientScript.opcodeCache.getProgress(125);
            KeyedCache.idx19.isReady(-103);
            v += KeyedCache.idx19.getProgress(112);
            SlotHolderG.idx20.isReady(-95);
            v += SlotHolderG.idx20.getProgress(126);
            ConfigKeyTableQ.idx21.isReady(-70);
            v += ConfigKeyTableQ.idx21.getProgress(123);
            SlotHolderH.idx22.isReady(-87);
            v += SlotHolderH.idx22.getProgress(124);
            SlotHolderA.idx24.isReady(-103);
            v += SlotHolderA.idx24.getProgress(118);
            SlotHolderB.idx25.isReady(-86);
            v += SlotHolderB.idx25.getProgress(106);
            ConfigKeyTableW.idx27.isReady(-96);
            v += ConfigKeyTableW.idx27.getProgress(114);
            ConfigKeyTableY.idx29.isReady(-73);
            v += ConfigKeyTableY.idx29.getProgress(118);

            if (v < 1200) {
                return v / 12;
            }

            // Builds the definition loaders from the indexes opened in stage 8. The order matters:
            // LocLoader uses the archives created first, setDetailEnabled needs definitionCache
            // from above, and resetAll runs on the freshly made VarpCache.
            ArchiveHolder2.archives = new ArchiveCache2(ImageCache.cacheEntry, ClientConstants2.language, StageState.idx2);
            FrameHost.frameSetter = new FrameSetter(ImageCache.cacheEntry, ClientConstants2.language, StageState.idx2);
            FlagHolder.interfaceFlags = new InterfaceRedrawFlags(ImageCache.cacheEntry, ClientConstants2.language, StageState.idx2, IndexHost.idx8);
            IndexHost.worldMap = new WorldMapCacheHolder(ImageCache.cacheEntry, ClientConstants2.language, LimitHolder.idx17);
            DefinitionHolder.definitions = new DefinitionCache(ImageCache.cacheEntry, ClientConstants2.language, StageState.idx2);
            CameraYaw.resources = new ResourceCache2(ImageCache.cacheEntry, ClientConstants2.language, StageState.idx2);
            CanvasHolder.rendererState = new RendererState(ImageCache.cacheEntry, ClientConstants2.language, StageState.idx2, ConfigKeyTableG.cacheOne);
            GameClientRefresher.spriteCache = new SpriteCache(ImageCache.cacheEntry, ClientConstants2.language, StageState.idx2);
            SlotHolderD.renderPass = new RenderPass(ImageCache.cacheEntry, ClientConstants2.language, StageState.idx2);
            ClearKeyEvents.definitionCache = new DefinitionCache2(ImageCache.cacheEntry, ClientConstants2.language, true, KeyedCache.idx16, ConfigKeyTableG.cacheOne);
            ActionHolder.actionQueues = new ActionQueues(ImageCache.cacheEntry, ClientConstants2.language, StageState.idx2, IndexHost.idx8);
            ListCursor.displayState = new DisplayState(ImageCache.cacheEntry, ClientConstants2.language, StageState.idx2, IndexHost.idx8);
            IncomingPacket.objectLoader = new ObjectDefinitionLoader(ImageCache.cacheEntry, ClientConstants2.language, true, ClientScript.opcodeCache, ConfigKeyTableG.cacheOne);
            InterfaceRenderer.locLoader = new LocLoader(ImageCache.cacheEntry, ClientConstants2.language, true, ArchiveHolder2.archives, KeyedCache.idx19, ConfigKeyTableG.cacheOne);
            LocRemover.resourceCache = new ResourceCache(ImageCache.cacheEntry, ClientConstants2.language, StageState.idx2);
            ClientConstants.soundConfig = new SequenceLoader(ImageCache.cacheEntry, ClientConstants2.language, SlotHolderG.idx20, ConfigKeyTable.idx0, SlotHolderI.idx1);
            BitMasks.sceneState = new SceneState(ImageCache.cacheEntry, ClientConstants2.language, StageState.idx2);
            TileBoundsX.configKeyTable = new ConfigKeyTableK(ImageCache.cacheEntry, ClientConstants2.language, StageState.idx2);
            CacheIndexes.configCache = new ConfigCache(ImageCache.cacheEntry, ClientConstants2.language, ConfigKeyTableQ.idx21, ConfigKeyTableG.cacheOne);
            ConfigHolder2.progressTracker = new ProgressTracker(ImageCache.cacheEntry, ClientConstants2.language, StageState.idx2);
            CacheIndexes.cameraX = new CameraXState(ImageCache.cacheEntry, ClientConstants2.language, StageState.idx2);
            ResourceCache.chatState = new ChatState3(ImageCache.cacheEntry, ClientConstants2.language, StageState.idx2);
            BaseOffset.baseOffsets = new BaseOffset(ImageCache.cacheEntry, ClientConstants2.language, SlotHolderH.idx22);
            CameraHolder.cameraZoom = new CameraZoom(ImageCache.cacheEntry, ClientConstants2.language, StageState.idx2);
            SceneLimits.init((byte) 52, IndexHost.idx8, ConfigKeyTableG.cacheOne, ConfigKeyTableC.idx3, FrameHost.idx13);
            RenderPass.initLoader(ConfigKeyTableY.idx29, 118);
            DisplayTargetHolder.archiveCache = new ArchiveCache(ClientConstants2.language, SlotHolderA.idx24, SlotHolderB.idx25);
            StageHolder4.loader2 = new ProgressLoader(ClientConstants2.language, SlotHolderA.idx24, SlotHolderB.idx25, new DataHolder());
            MapBaseX.initMap(15717);
            // Detail is enabled only when the preferences do not allow the feature named by
            // settingFlag.
            ClearKeyEvents.definitionCache.setDetailEnabled(21272, !PreferencesHolder.preferences.isFeatureAllowed(FlagConstants.settingFlag, -122));
            SlotHolderG.varpCache = new VarpCache();
            SlotHolderG.varpCache.resetAll(false);
            DepthFormatHolder.initDepth(ConfigKeyTableW.idx27, 1);
            ChatState.init(29998, ConfigKeyTableG.cacheOne, IntBufferHolder.npcList);
        }

        // The nested pass re-runs every stage check from the top with nested set to false. Its
        // return value is discarded.
        if (nested) {
            updateLoadProgress(false);
        }

        if (StageState.stage == ContainerType.TYPE_22) {
            // Reports loaded * 100 / total while fewer entries are loaded than expected. For
            // example, 30 of 120 gives 25.
            int loadedCount = LoadedEntryCounter.countEntries(127, IndexHost.idx8) + LinkableNode.countMatchingEntries((byte) -6, true);
            int totalCount = LimitHolder.defaultSize((byte) 97) + PathBufferHolder.getPathBufferSize(0);
            if (totalCount > loadedCount) {
                return loadedCount * 100 / totalCount;
            }
        }

        if (ContainerType.TYPE_23 == StageState.stage) {
            // Reports 0 until index 10 holds the "huffman" file. Once it does, that file is read
            // and wrapped in a HuffmanCoder.
            if (!ConfigKeyTableJ.opcodeCache.hasFile("huffman", -1, "")) {
                return 0;
            }
            MeshBufferSlot.setCachedSource(new HuffmanCoder(ConfigKeyTableJ.opcodeCache.readFile("huffman", "", 63)), -12392);
        }

        // Reports the progress of index 3 until it is ready. InterfaceState.init then runs only
        // while loadedGroups is still null, so repeated calls at this stage do not initialise it
        // again.
        if (ContainerType.TYPE_24 == StageState.stage && !ConfigKeyTableC.idx3.isReady(-109)) {
            return ConfigKeyTableC.idx3.getProgress(126);
        }
        if (ContainerType.TYPE_24 == StageState.stage && InterfaceState.loadedGroups == null) {
            InterfaceState.init(ConfigKeyTableC.idx3);
        }

        // Stages 25 and 26 only wait, on index 12 and index 13 respectively.
        if (ContainerType.TYPE_25 == StageState.stage && !ConfigIndex12.idx12.isReady(-92)) {
            return ConfigIndex12.idx12.getProgress(106);
        }

        if (ContainerType.TYPE_26 == StageState.stage && !FrameHost.idx13.isReady(-127)) {
            return FrameHost.idx13.getProgress(111);
        }
        if (StageState.stage == ContainerType.TYPE_27) {
            // Waits for the "details" group of index 23 before initialising the world map with it
            // and the loaders from stage 21.
            if (!SlotHolderF.idx23.hasGroup(-78, "details")) {
                return SlotHolderF.idx23.getGroupProgress(0, "details");
            }
            WorldMapManager.init(SlotHolderF.idx23, DefinitionHolder.definitions, CameraYaw.resources, ClearKeyEvents.definitionCache, ActionHolder.actionQueues, ListCursor.displayState, SlotHolderG.varpCache);
        }

        if (ContainerType.TYPE_28 == StageState.stage) {
            // Sizes the name table from cameraX.count, and the index map and flag table from
            // chatState.entryCount.
            StringTable.names = new String[CacheIndexes.cameraX.count];
            IndexMapHolder.indexMap = new int[ResourceCache.chatState.entryCount];
            EntryFlagTable.flags = new boolean[ResourceCache.chatState.entryCount];
            for (int i = 0; i < ResourceCache.chatState.entryCount; i++) {
                // Entries whose flag is 0 are marked, and flagState is incremented on top of its
                // current value. Every slot of indexMap starts at -1.
                if (ResourceCache.chatState.getEntry(i, 75).flag == 0) {
                    EntryFlagTable.flags[i] = true;
                    FlagHolder.flagState++;
                }
                IndexMapHolder.indexMap[i] = -1;
            }

            KeyStream.clearKeys(-2);
            // Resolves the login and lobby screen file ids by name within index 3.
            LoginState.loginScreen = ConfigKeyTableC.idx3.getFileId("loginscreen", (byte) 95);
            SequenceFrame.clearCount = ConfigKeyTableC.idx3.getFileId("lobbyscreen", (byte) -113);
            // Prefetches six indexes; index 5 is the only one that passes false as the first
            // argument.
            LoadTask.idx5.prefetch(false, (byte) 126, true);
            ComponentRegistry.opcodeCache.prefetch(true, (byte) -6, true);
            IndexHost.idx8.prefetch(true, (byte) 127, true);
            FrameHost.idx13.prefetch(true, (byte) 121, true);
            ConfigKeyTableJ.opcodeCache.prefetch(true, (byte) 122, true);
            ConfigKeyTableC.idx3.prefetch(true, (byte) 7, true);
            // Sets readMode 2 on indexes 2, 16, 17, 18, 19, 20 and 21, all of which stage 21
            // waited on.
            StageState.idx2.readMode = 2;
            LoginFlagHolder.loginFlag = true;
            LimitHolder.idx17.readMode = 2;
            KeyedCache.idx16.readMode = 2;
            ClientScript.opcodeCache.readMode = 2;
            KeyedCache.idx19.readMode = 2;
            SlotHolderG.idx20.readMode = 2;
            ConfigKeyTableQ.idx21.readMode = 2;
        }

        if (StageState.stage == ContainerType.TYPE_30) {
            // Saves whether the key was seen, then sets the flag to true before loading the
            // preferences. The earlier result decides the renderer, and the key scan stops on
            // later calls.
            SoundFlagHolder.previousSoundFlag = PreferencesHolder.preferences.soundKeyFound;
            PreferencesHolder.preferences.soundKeyFound = true;
            PreferencesHolder.load(ClientHolder.clientInfo);
            if (SoundFlagHolder.previousSoundFlag) {
                ResourceReference.switchRenderer(0, (byte) 115);
            } else {
                ResourceReference.switchRenderer(PreferencesHolder.preferences.toolkit, (byte) 65);
            }
            // After the renderer switch, sets face colours from the texture quality preference and
            // reloads entries and sprites into the current render context.
            ShapeFaceColors.setFaceColors(-1, 3954, -1, PreferencesHolder.preferences.textureQuality, false);
            GlBufferObject.loadEntries(false, ComponentDrawer.renderContext);
            GpuSprite.loadSpriteSets(ComponentDrawer.renderContext, (byte) 60);
            CacheBaseSub1.loadDefaultSprites(ComponentDrawer.renderContext, IndexHost.idx8, (byte) 81);
            SpriteLoader.loadSprites(2048, SpriteCache.sprites);
            ArbProgram.handleLoadedTask(12667, null);
            // Drops the references to the loading-screen table, its renderables and indexes 33 and
            // 32, all of which were set in stages 2 and 3.
            ConfigHolder.configTable = null;
            SceneStateReset.configEntries = null;
            TextureCache.opcodeCache = null;
            OpacityConfig.idx32 = null;
        }


        // Reached when no stage returned early; the method's result is then whatever advanceCursor
        // returns.
        return CacheBase.advanceCursor(-3);
    }


}
