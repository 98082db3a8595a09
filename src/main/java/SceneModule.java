/**
 * Keeps the client's scene in step with server data and with moves of the loaded map area.
 * gpiUpdate consumes a bit-packed update for each tracked player, first the in-screen index list
 * and then the out-screen list, and afterwards rebuilds both lists from the occupied player slots.
 * shiftSceneOrigin recomputes the map base from new scene coordinates. It subtracts the base
 * change from NPCs, players, hint icons, scene sprites, objects, the destination flag and the
 * camera, and unlinks entries that leave the map. loadDisplaySettings and clearSceneData reset
 * shared static values, the latter after a forced shift when its argument is at least -81.
 */
final class SceneModule extends SceneModuleBase {

    public static void clearSceneData(byte UNUSED) {
        if (UNUSED >= -81)
            shiftSceneOrigin(true, 70, -90, -2, -85);
        // The shift above runs before the chat buffer and level table are released, so readers of
        // either field see null afterwards.
        chatMessages = null;
        levelTable = null;
    }

    static ChatMessage[] chatMessages = new ChatMessage[100];
    static int[] levelTable = {0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3};
    static int syncCount = 0;

    static final void loadDisplaySettings(byte UNUSED, OpcodeCache cache) {
        RenderPipeline.stateMode = cache.getFileId("p11_full", (byte) 101);
        settingsLoadCount++;
        // An argument below 22 runs clearSceneData between the first and second lookups, with an
        // argument that takes its forced-shift path.
        if (UNUSED < 22)
            clearSceneData((byte) 24);
        InputStreamHelper.p12FullId = cache.getFileId("p12_full", (byte) 8);
        WorldMapLabels.b12FullId = cache.getFileId("b12_full", (byte) -112);

    }

    static float scaleFactor;

    static final void gpiUpdate(byte UNUSED, PacketStreamBuffer in) {
        syncCount++;
        int nsn0Skips = 0;
        in.initBitAccess();
        int type;
        int index;
        for (index = 0; InScreenPlayers.inScreenCount > index; index++) {
            type = InScreenPlayerIndexes.inScreenIndexes[index];
            // A pending skip run consumes this player without reading any bits.
            if (nsn0Skips > 0) {
                nsn0Skips--;
            } else if (in.readBits(1) == 0) {
                // A 0 flag means this player has no update, and the value from getSkipAmmount sets
                // how many following players are skipped too; a 1 flag hands the player's index to
                // the updater.
                nsn0Skips = DataSource.getSkipAmmount(in, 7);
            } else
                ActorBase.updateInScreenPlayers(2, in, type);
        }
        in.finishBitAccess();
        // Each pass must end exactly where a skip run ends; a run reaching past the last listed
        // player aborts decoding with nsn0, or nsn1 in the second pass.
        if (nsn0Skips != 0)
            throw (new RuntimeException("nsn0"));
        in.initBitAccess();
        for (index = 0; OutScreenPlayers.outScreenCount > index; index++) {
            type = OutScreenPlayerIndexes.outScreenIndexes[index];
            if (nsn0Skips > 0) {
                nsn0Skips--;
            } else if (in.readBits(1) == 0) {
                nsn0Skips = DataSource.getSkipAmmount(in, 7);
            } else
                DefinitionEntry.updateOutScreenPlayers(type, in, 2);
        }
        in.finishBitAccess();
        if (nsn0Skips != 0)
            throw (new RuntimeException("nsn1"));
        // Both counts are zeroed before the rescan; that scan starts at 1, so slot 0 never appears
        // in either list, and every other slot lands in exactly one.
        OutScreenPlayers.outScreenCount = 0;
        InScreenPlayers.inScreenCount = 0;
        // rebuild both index lists from the current player slots
        for (index = 1; index < 2048; index++) {
            if (Players.players[index] != null) {
                InScreenPlayerIndexes.inScreenIndexes[InScreenPlayers.inScreenCount++] = index;
            } else
                OutScreenPlayerIndexes.outScreenIndexes[OutScreenPlayers.outScreenCount++] = index;

        }
    }

    static int settingsLoadCount = 0;
    static int shiftCount = 0;

    static final void shiftSceneOrigin(boolean force, int UNUSED,
                                       int newSceneY, int state, int newSceneX) {
        shiftCount++;
        // && binds before ||, so the shift runs when forced, when either scene coordinate differs,
        // or when the plane differs and the preference feature is not allowed.
        if (force || newSceneX != SceneCoords.sceneX || KeyStream.sceneY != newSceneY || ClientActionSender.expectedZ != ClientPlane.clientZ && !PreferencesHolder.preferences.isFeatureAllowed(PrefKeys.prefKey, -100)) {
            SceneCoords.sceneX = newSceneX;
            ClientActionSender.expectedZ = ClientPlane.clientZ;
            KeyStream.sceneY = newSceneY;
            // With the feature allowed, the expected plane is held at 0 instead of the current
            // client plane.
            if (PreferencesHolder.preferences.isFeatureAllowed(PrefKeys.prefKey, -94))
                ClientActionSender.expectedZ = 0;
            Npc.setGameState(-22149, state);
            ViewState.drawTextBox(ClientBusyState.busyState.getText(ClientConstants2.language, (byte) 126), Fonts.defaultFont, 79, true);
            int oldBaseX = MapBaseX.baseX;
            // The base is the scene coordinate minus a sixteenth of the map size, times 8; for
            // example sceneX 400 with mapSize 104 gives (400 - 6) * 8 = 3152.
            MapBaseX.baseX = (SceneCoords.sceneX - (MapRegionNode.mapSize >> 4)) * 8;
            int oldBaseY = MapBaseY.baseY;
            // result is unused; the division still throws for some argument values
            int unusedQuotient = -96 / ((UNUSED - -80) / 37);
            MapBaseY.baseY = (-(DefinitionHolder.defaultLimit >> 4) + KeyStream.sceneY) * 8;
            MapAreaHolder.mapArea = WorldMapManager.findArea(8 * SceneCoords.sceneX, 8 * KeyStream.sceneY);
            ActionHolder.pendingAction = null;
            // dx and dy are the base change in tiles; stored tile positions below drop by them and
            // world coordinates by 512 times them, so entities keep their absolute location while
            // the origin moves.
            int dx = MapBaseX.baseX - oldBaseX;
            int dy = -oldBaseY + MapBaseY.baseY;
            // State 11 shifts every active NPC without removing any.
            if (state == 11) {
                {
                    for (int pos = 0; pos < SharedTables.activeCount; pos++) {
                        NpcNode list = CameraState.entities[pos];
                        if (list != null) {
                            Npc npc = list.npc;
                            for (int h = 0; h < 10; h++) {
                                npc.posX[h] -= dx;
                                npc.posY[h] -= dy;
                            }
                            npc.worldZ -= dy * 512;
                            npc.worldX -= 512 * dx;
                        }
                    }
                }
            } else {
                boolean filter = false;
                NpcList.npcsInScreenCount = 0;
                // Limits are in world units, where the last tile starts at 512 * (size - 1), e.g.
                // 52736 for a 104-tile map.
                int maxWorldX = 512 * (MapRegionNode.mapSize - 1);
                int maxWorldY = -512 + DefinitionHolder.defaultLimit * 512;
                {
                    for (int i = 0; SharedTables.activeCount > i; i++) {
                        NpcNode listNode = CameraState.entities[i];
                        if (listNode != null) {
                            Npc def = listNode.npc;
                            def.worldX -= dx * 512;
                            def.worldZ -= dy * 512;
                            // An NPC past these limits has its definition cleared and its node
                            // unlinked, and its path arrays are not shifted.
                            if (def.worldX < 0 || def.worldX > maxWorldX || def.worldZ < 0 || def.worldZ > maxWorldY) {
                                def.setDefinition(null, -30929);
                                listNode.unlink(30604);
                                filter = true;
                            } else {
                                // All 10 path steps are shifted before validity is decided, so a
                                // single step off the map drops the NPC.
                                boolean isValid = true;
                                for (int a = 0; a < 10; a++) {
                                    def.posX[a] -= dx;
                                    def.posY[a] -= dy;
                                    if (def.posX[a] < 0 || def.posX[a] >= MapRegionNode.mapSize || def.posY[a] < 0 || def.posY[a] >= DefinitionHolder.defaultLimit)
                                        isValid = false;
                                }
                                if (!isValid) {
                                    def.setDefinition(null, -30929);
                                    filter = true;
                                    listNode.unlink(30604);
                                } else
                                    NpcList.npcIndexes[NpcList.npcsInScreenCount++] = def.index;
                            }
                        }
                    }
                }
                // The entities array still holds unlinked nodes after removals, so both count and
                // array are refreshed from NpcStore.
                if (filter) {
                    SharedTables.activeCount = NpcStore.npcTable.size(0);
                    NpcStore.toArray(CameraState.entities);
                }
            }
            {

                // Players in all 2048 slots are shifted in both states and are never culled here.
                for (int j = 0; j < 2048; j++) {
                    Player playe = Players.players[j];
                    if (playe != null) {
                        for (int k = 0; k < 10; k++) {
                            playe.posX[k] -= dx;
                            playe.posY[k] -= dy;
                        }
                        playe.worldZ -= dy * 512;
                        playe.worldX -= 512 * dx;
                    }
                }
            }
            // Hint icons hold world units, hence the factor of 512.
            HintIcon[] resetIcons = HintIconStore.loadedIcons;
            for (int h = 0; resetIcons.length > h; h++) {
                HintIcon icon = resetIcons[h];
                if (icon != null) {
                    icon.iconPosX -= 512 * dx;
                    icon.iconPosY -= dy * 512;
                }
            }
            // Scene sprites hold tile units; unless the map mode is 4, any that leave the grid are
            // unlinked during the walk.
            for (SceneSpriteNode sprites = (SceneSpriteNode) SceneSpriteNode.nodes.cursorFirst((byte) 76); sprites != null; sprites = (SceneSpriteNode) SceneSpriteNode.nodes.cursorNext(-20740)) {
                sprites.localY -= dy;
                sprites.localX -= dx;
                if (MapModeHolder.mapMode != 4 && (sprites.localX < 0 || sprites.localY < 0 || sprites.localX >= MapRegionNode.mapSize || sprites.localY >= DefinitionHolder.defaultLimit)) {
                    sprites.unlink(30604);
                }
            }
            if (MapModeHolder.mapMode != 4) {
                {
                    ObjectNode l = (ObjectNode) ObjectTable.objectList.first(-20);
                    for (; l != null; l = (ObjectNode) ObjectTable.objectList.next(0)) {
                        // uid packs the absolute x in bits 0-13 and y in bits 14-27
                        int curSceneX = (int) (l.uid & 16383L);
                        // The relative position is the absolute tile minus the new base; objects
                        // outside 0 to size - 1 on either axis are unlinked, while map mode 4
                        // keeps them all.
                        int newSceneX_ = -MapBaseX.baseX + curSceneX;
                        int newSceneY_ = (int) (l.uid >> 14 & 16383L) - MapBaseY.baseY;
                        if (newSceneX_ < 0 || newSceneY_ < 0 || MapRegionNode.mapSize <= newSceneX_ || DefinitionHolder.defaultLimit <= newSceneY_) {
                            l.unlink(30604);
                        }
                    }
                }
            }
            // A flagX of 0 is left as it is, so the flag is shifted only when it has a nonzero x.
            if (HashTable.flagX != 0) {
                HashTable.flagX -= dx;
                MarkerState.flagY -= dy;
            }
            RegionLoader.refresh(50);
            // Outside state 11 the camera and pending offsets move with the origin, and a jump
            // larger than the map on either axis also calls markDirty.
            if (state != 11) {
                CameraXState.cameraX -= dx * 512;
                OffsetXHolder.offsetX -= dx;
                OffsetYHolder.offsetY -= dy;
                CameraZState.cameraZ -= dy * 512;
                PendingOffsetYHolder.pendingOffsetYB -= dy;
                PendingOffsetXHolder.pendingOffsetX -= dx;
                if (Math.abs(dx) > MapRegionNode.mapSize || Math.abs(dy) > DefinitionHolder.defaultLimit)
                    LinkableNode.markDirty((byte) 67);
            } else if (CameraState.frameCounter == 4) {
                HitCounter.hitCount -= 512 * dx;
                AnchorYHolder.anchorY -= 512 * dy;
                ObjectNode.drawCount -= 512 * dy;
                ClientBusyState.anchorX -= dx * 512;
            } else
                CameraState.frameCounter = 1;
            // These calls run after every performed shift, whatever the state.
            LocRemover.process(888113385);
            ClearKeyEvents.clear(true);
            LinkedNode.bufferPool.clear(-1);
            OverlayDefinition.positionPool.clear(-1);
            TimeSource.clock.reset(29483);
            OpcodeTable64.refresh(-126);
        }
    }

}
