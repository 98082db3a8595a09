/**
 * Holds per-actor bit flags and static map state, and decodes incoming scene and player-movement
 * data. The flag checks each test one bit of flags, some gated by a sentinel argument.
 * decodeRegionTiles walks every chunk template of a region level by level, matches each to a raw
 * data block by region id and hands it to the MapRegion to decode, then publishes the first
 * environment it read. updateInScreenPlayers reads one player's record from a bit stream and
 * either moves the player, stores the move as pending, or removes the player and keeps a slot
 * describing it.
 */
abstract class ActorBase {
    // [x][y] around the camera tile, PlayerModel.tileRadius each way: tiles in view
    static boolean[][] visibilityMap;

    static boolean[][] cachedFlagGrid;

    int flags;

    static byte cachedByte;

    static int isFlagOneSetCount;

    /**
     * Tests bit 1 of flags; an argument of 57 or less first clears the static caches.
     */
    final boolean isFlagOneSet(byte i) {
        isFlagOneSetCount++;
        if (i <= 57)
            clearCachedData(-40);
        if ((1 & flags) == 0) {
            return false;
        }
        return true;
    }

    public static void clearCachedData(int i) {
        cachedInts = null;
        if (i != 4)
            decodeRegionTiles(null, -54, null);
        cachedFlagGrid = null;
    }

    static int isFlagEightSetCount;

    /**
     * Tests bit 8 of flags, but only for the argument -26022; any other value answers false.
     */
    final boolean isFlagEightSet(int i) {
        isFlagEightSetCount++;
        if (i != -26022)
            return false;
        if ((8 & flags) == 0) {
            return false;
        }
        return true;
    }

    int baseValue;

    static int isFlagTwoSetCount;

    /**
     * Tests bit 2 of flags only when the argument is 3; any other value answers true without
     * looking at flags.
     */
    final boolean isFlagTwoSet(int i) {
        isFlagTwoSetCount++;
        if (i != 3)
            return true;
        if ((2 & flags) == 0)
            return false;
        return true;
    }

    static int[] cachedInts;

    int extraValue;

    static int decodeRegionTilesCount;

    /**
     * Does work only when i is 26821; other values just count the call. regionData must line up
     * index by index with VarpCache.regionIds, and ChunkTemplates.templates must hold
     * source.planeCount levels.
     */
    static final void decodeRegionTiles(byte[][] regionData, int i, MapRegion source) {
        decodeRegionTilesCount++;
        if (i == 26821) {
            // Slot 0 stays -1 until a call below writes into the array, and the array is offered
            // only while it does.
            int[] sceneParams = {-1, 0, 0, 0, 0};
            for (int level = 0; (source.planeCount > level); level++) {
                NpcList.prepareLevel(-101);
                // The bounds are shifted right by 3 to count 8-tile chunks, so 104 gives 13; each
                // chunk's tile origin is its index times 8.
                for (int chunkX = 0; chunkX < MapRegionNode.mapSize >> 3; chunkX++) {
                    for (int chunkY = 0; (DefinitionHolder.defaultLimit >> 3 > chunkY);
                         chunkY++) {
                        int template = ChunkTemplates.templates[level]
                                            [chunkX][chunkY];
                        // A template of -1 marks an empty chunk and is skipped.
                        if (~template != 0) {
                            int plane = ((template & 0x36421de) >> 24);
                            // With skipEnvironment set, only templates whose unpacked plane is 0
                            // are decoded.
                            if (!source.skipEnvironment || plane == 0) {
                                int rotation = ((template & 7) >> 1);
                                int sourceX = (template & 0xfff850) >> 14;
                                int sourceY = (template >> 3 & 2047);
                                // Division binds before the shift: sourceX 400 and sourceY 800
                                // give (50 << 8) + 100 = 12900.
                                int regionId = (sourceX / 8 << 8) + sourceY / 8;
                                for (int index = 0;
                                     (index
                                      < VarpCache.regionIds.length);
                                     index++) {
                                    // Only the first entry with a matching id and loaded data is
                                    // used; the break stops the search, so a chunk is never
                                    // decoded twice.
                                    if ((VarpCache.regionIds[index] ==
                                         regionId) &&
                                        regionData[index] != null) {
                                        StreamBuffer buffer
                                            = new StreamBuffer(regionData[index]);
                                        source.decodeRotatedChunk(8 * chunkX, sourceX,
                                                       buffer, sourceY, level,
                                                       rotation, i ^ 0xffffc5b9,
                                                       NoiseRenderer
                                                           .heightClipDatas,
                                                       plane, chunkY * 8);
                                        // Once a call has written slot 0, later chunks get null,
                                        // so the first environment read is the one kept.
                                        source.loadEnvironment
                                            (chunkY * 8, ComponentDrawer.renderContext, buffer,
                                             ~sceneParams[0] != 0 ? null : sceneParams,
                                             -110, chunkX * 8);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Publishes an environment only if some chunk supplied one; otherwise EnvironmentState
            // keeps its previous value.
            if (~sceneParams[0] != 0) {
                EnvironmentState.currentEnvironment = (new SceneEnvironment
                                     (-27611, sceneParams[2], sceneParams[0],
                                      TileBoundsHolder
                                          .tileBounds,
                                      sceneParams[1],
                                      sceneParams[3]));
                LinkedRing.spareCounter1 = sceneParams[4];
            }
        }
    }

    static int hasPendingItemsCount;

    /**
     * A true argument returns true at once, without counting the call or looking at PendingItems.
     */
    static final boolean hasPendingItems(boolean bool) {
        if (bool)
            return true;
        hasPendingItemsCount++;
        return PendingItems.count > 0;
    }

    static int isFlagFourSetCount;

    final boolean isFlagFourSet(byte i) {
        isFlagFourSetCount++;
        int unused = 25 % ((11 - i) / 44);
        if ((flags & 4) == 0)
            return false;
        return true;
    }

    static int updateInScreenPlayersCount;

    static void updateInScreenPlayers(int typeBits, PacketStreamBuffer buffer, int playerIndex) {
        updateInScreenPlayersCount++;
        // The first bit says an update block follows for this player; the index is appended to the
        // update queue before the movement type is read.
        boolean needsUpdate = buffer.readBits(1) == 1;
        if (needsUpdate)
            PlayerUpdateQueue.updateIndexes[PreferencesHolder.updateCount++] = playerIndex;
        // typeBits sets the width of the type field: 0 clears a pending move or removes the
        // player, 1 is one step, 2 is two steps, and any other value places the player by
        // coordinates.
        int type = buffer.readBits(typeBits);
        Player player = (Players.players[playerIndex]);
        if (type == 0) {
            if (needsUpdate) {
                player.pendingMove = false;
            } else {
                // The local player may never be removed; this throws instead.
                if (playerIndex
                    == ClientGlobals.clientPlayerIndex)
                    throw new RuntimeException("s:lr");
                PlayerSlot slot
                    = (TileRenderTarget.playerSlots[playerIndex]) = new PlayerSlot();
                // Packs plane and base-plus-local position divided by 64; addition binds before
                // the shift. Plane 1 at (3200, 3200) gives (1 << 28) + (50 << 14) + 50 =
                // 269254706.
                slot.locationHash
                    = ((player.z << 28)
                       + ((player.posX[0] + MapBaseX.baseX >> 6)
                          << 14)
                       + (MapBaseY.baseY + player.posY[0] >> 6));
                // A facingTarget of -1 means no fixed facing, so the current heading is stored instead.
                if (~player.facingTarget == 0)
                    slot.slotType
                        = player.heading.getAngle(typeBits ^ 3);
                else
                    slot.slotType = player.facingTarget;
                slot.hidden = player.isFlagged;
                slot.slotTier = player.thirdAnimationId;
                // Queued path steps are cleared before the player entry is nulled.
                if (player.pathLength > 0)
                    EntityUtils.resetSteps(player, 0);
                Players.players[playerIndex] = null;
                // One more bit says whether an out-of-view update for the same index follows in
                // the stream.
                if (buffer.readBits(1) != 0)
                    DefinitionEntry.updateOutScreenPlayers(playerIndex, buffer, typeBits);
            }
        } else if (type == 1) {
            // Directions 0 to 7 walk the eight neighbours row by row from (-1,-1) to (+1,+1),
            // skipping the centre; 3 is (-1,0) and 4 is (+1,0).
            int direction = buffer.readBits(3);
            int x = player.posX[0];
            int y = player.posY[0];
            if (direction == 0) {
                x--;
                y--;
            } else if (direction == 1)
                y--;
            else if (direction == 2) {
                x++;
                y--;
            } else if (direction == 3)
                x--;
            else if (direction == 4)
                x++;
            else if (direction == 5) {
                x--;
                y++;
            } else if (direction == 6)
                y++;
            else if (direction == 7) {
                x++;
                y++;
            }
            // With an update block pending, the target is only stored and moveTo is not called
            // here; every movement branch follows this rule.
            if (needsUpdate) {
                player.pendingX = x;
                player.pendingY = y;
                player.pendingMove = true;
            } else
                player.moveTo(MovementTypes.moveType[playerIndex], x,
                                    (byte) -93, y);
        } else if (type == 2) {
            // Directions 0 to 15 cover the ring two tiles out: 0 to 4 are row y-2 from x-2 to x+2,
            // 5 and 6 the sides at y-1, 7 and 8 at y, 9 and 10 at y+1, and 11 to 15 row y+2.
            int direction = buffer.readBits(4);
            int x = player.posX[0];
            int y = player.posY[0];
            if (direction == 0) {
                x -= 2;
                y -= 2;
            } else if (direction == 1) {
                x--;
                y -= 2;
            } else if (direction == 2)
                y -= 2;
            else if (direction == 3) {
                x++;
                y -= 2;
            } else if (direction == 4) {
                y -= 2;
                x += 2;
            } else if (direction == 5) {
                y--;
                x -= 2;
            } else if (direction == 6) {
                y--;
                x += 2;
            } else if (direction == 7)
                x -= 2;
            else if (direction == 8)
                x += 2;
            else if (direction == 9) {
                x -= 2;
                y++;
            } else if (direction == 10) {
                y++;
                x += 2;
            } else if (direction == 11) {
                x -= 2;
                y += 2;
            } else if (direction == 12) {
                y += 2;
                x--;
            } else if (direction == 13)
                y += 2;
            else if (direction == 14) {
                y += 2;
                x++;
            } else if (direction == 15) {
                y += 2;
                x += 2;
            }
            if (!needsUpdate)
                player.moveTo(MovementTypes.moveType[playerIndex], x,
                                    (byte) -62, y);
            else {
                player.pendingMove = true;
                player.pendingY = y;
                player.pendingX = x;
            }
        } else if (buffer.readBits(1) == 0) {
            int data = buffer.readBits(12);
            int plane = data >> 10;
            int x = (data >> 5) & 31;
            int y = data & 31;
            x += 32;
            y += 32;
            if (!needsUpdate)
                player.moveTo
                    (MovementTypes.moveType[playerIndex], x, (byte) -107,
                     y);
            else {
                player.pendingX = x;
                player.pendingMove = true;
                player.pendingY = y;
            }
            // The plane is set even when the move is only pending; for the local player it is
            // mirrored into LogicalViewport.clientZ.
            player.z = (byte) plane;
            if (playerIndex == ClientGlobals.clientPlayerIndex)
                LogicalViewport.clientZ = player.z;
        } else {
            // The 30-bit form holds a 2-bit plane and 14-bit x and y, made local by subtracting
            // the map base: x 3222 with baseX 3168 gives 54.
            int data = buffer.readBits(30);
            int plane = data >> 28;
            int x = (data >> 14) & 16383;
            int y = data & 16383;
            x -= MapBaseX.baseX;
            y -= MapBaseY.baseY;
            if (needsUpdate) {
                player.pendingMove = true;
                player.pendingY = y;
                player.pendingX = x;
            } else
                player.moveTo(MovementTypes.moveType[playerIndex], x,
                                    (byte) 111, y);
            player.z = (byte) plane;
            if (ClientGlobals.clientPlayerIndex == playerIndex)
                LogicalViewport.clientZ = player.z;
        }
    }

    public ActorBase() {
    }
}
