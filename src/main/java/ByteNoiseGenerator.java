/**
 * Turns weighted octave samples into output bytes for a noise texture, and also draws the minimap
 * overlay. writeSample adds each octave's sample, scaled by a 12-bit fixed-point weight, to a
 * running accumulator. flushRow turns that total into one byte, hands it to writeSample2 at the
 * next writeOffset and zeroes the accumulator, and resetAccumulator rewinds writeOffset to 0.
 * Subclasses override writeSample2 to store into their own buffers. The static drawing code walks
 * hint, object, location, NPC, player, hint-arrow and flag lists, and places each marker relative
 * to a focus point that is divided by 128 and scaled by 4.
 */
class ByteNoiseGenerator extends NoiseTextureGenerator {

	private byte[] buffer;
	/**
	 * One fixed-point weight per octave, where 4096 stands for 1.0; the constructor fills it.
	 */
	private int weights[] = new int[bitCount];
	private int accumulator;
	private int writeOffset;

	@Override
	void writeSample(byte check, int index, int sample) {
		// The product is shifted right by 12 to undo the weight's scale, so a sample of 1000 at
		// weight 1843 adds 449 (1843000 >> 12).
		accumulator += sample * weights[index] >> 12;
		if (check < -93) {
			sampleCounter++;
		}
	}

	void writeSample2(byte b, int offset, int check) {
		if (check != 768203713) {
			releaseCaches((byte) 84);
		}
		writeCount++;
		// The byte is read as 0 to 255 and halved, so stored values run from 127 to 254; for
		// example, b = -128 gives 128 >> 1 = 64 and a stored 191.
		buffer[offset] = (byte) (127 + (BitMath.bitAnd(b, 255) >> 1));
	}

	@Override
	void flushRow(byte check) {
		flushCount++;
		if (check != 92) {
			resetAccumulator((byte) -93);
		}
		// The sign of the sum is dropped and the magnitude clamped to 4095, so the shift by 4
		// below yields 0 to 255. For example, -5000 becomes 5000, then 4095, then 255, which
		// writeSample2 stores as 254 (as a signed byte, -2).
		accumulator = Math.abs(accumulator);
		if (accumulator >= 4096) {
			accumulator = 4095;
		}
		// writeOffset advances once per flush, so each call fills the next output slot. The
		// accumulator is cleared afterwards, or the next value would include this one.
		writeSample2((byte) (accumulator >> 4), writeOffset++, 768203713);
		accumulator = 0;
	}

	@Override
	void resetAccumulator(byte check) {
		if (check > -29) {
			writeOffset = -93;
		}
		resetCount++;
		// Whatever the check, writeOffset ends at 0, so output restarts at the first slot.
		writeOffset = 0;
		accumulator = 0;
	}

	ByteNoiseGenerator(int i, int j, int k, int l, int m, float persistence) {
		super(i, j, k, l, m);
		// Weight i is 4096 * persistence^i, truncated; with 0.45 that gives 4096, 1843, 829, 373
		// and so on, so higher octaves add less.
		for (int index = 0; index < bitCount; index++)
			weights[index] = (short) (int) (4096.0 * Math.pow(persistence, index));
	}

	static int sampleCounter;
	static int unusedCounter = 0;
	static int writeCount;
	static int overrideCount;
	static int resetCount;
	static int flushCount;
	static int idleCount;

	static PairNode emptyEntry = new PairNode(0, 0);

	public static void releaseCaches(byte check) {
		int remainder = -53 % ((check - 1) / 44);
		emptyEntry = null;
		owner = null;
		configCache = null;
	}

	static int overlayDrawCount;

	/** Definition id of the santa NPC, which is always shown on the minimap. */
	private static final int SANTA_NPC_ID = 1552;

	/**
	 * Empties the scene queue and counts the call in overrideCount only when reset is true.
	 */
	static final void resetHintState(boolean reset) {
		SceneQueueHolder.queue.clear(-1);
		if (reset) {
			overrideCount++;
		}
	}

	/**
	 * Checks if the given NPC is a santa NPC. Checks both the current and the
	 * transformed definition.
	 * 
	 * @param n                     NPC instance
	 * @param transformedDefinition transformed definition, may be null
	 * @return Whether the NPC is a santa NPC
	 */
	private static boolean isSantaNpc(Npc n, ObjectDefinition transformedDefinition) {
		if (n.definition != null && n.definition.modelKeyBase == SANTA_NPC_ID) {
			return true;
		}
		// Either definition matching is enough, so a null transformed definition still yields true
		// when the NPC's own definition matches.
		if (transformedDefinition != null && transformedDefinition.modelKeyBase == SANTA_NPC_ID) {
			return true;
		}
		return false;
	}

	/**
	 * Draws the minimap with its hint, object, NPC, player, arrow and flag markers.
	 */
	static final void drawMinimapOverlay(InterfaceDefinition definition, DisplayTarget toolkit,
			int mode, int y, int x) {
		overlayDrawCount++;
		// Only mode 4 draws anything; every other mode returns after counting the call.
		if (mode == 4) {
			// Sprite 8 of the interface is passed to every draw call below; when it fails to load,
			// nothing is drawn.
			CacheBase archive8 = definition.loadSprite(toolkit, 8);
			if (archive8 != null) {
				toolkit.ca(x, y, x + definition.width, y + definition.height);
				if (ClientState.gameState == 2 || ClientState.gameState == 5 || MinimapState.compass == null) {
					toolkit.L(-16777216, archive8, x, y);
				} else {
					int focusX, focusY, zoom, angle;
					// In frame counter 4 the focus comes from the camera fields with a fixed zoom
					// of 4096. Otherwise the focus is the local player, the angle includes
					// angleOffset, and zoom shrinks by 16 per zoom step, so zoomValue 10 gives
					// 3936. Both angles are masked to 0..16383.
					if (CameraState.frameCounter != 4) {
						focusX = GameWorld.myPlayer.worldX;
						angle = (0x3fff & (int) -CameraYaw.yaw - -AngleConstants.angleOffset);
						zoom = 4096 + -(16 * CameraZoom.zoomValue);
						focusY = GameWorld.myPlayer.worldZ;
					} else {
						focusX = DefinitionCache2.hitCount;
						focusY = CameraFocus.cameraY;
						zoom = 4096;
						angle = (int) (-CameraYaw.yaw) & 0x3fff;
					}
					// For mapSize 104 the margin term is 0, so the x origin is focusX / 128 + 48.
					int originX = (focusX / 128
							+ (-2 * (MapRegionNode.mapSize - 104) + 48));
					// For defaultLimit 104 the y origin is 464 - focusY / 128, so y runs the
					// opposite way to x.
					int originY = (-(focusY / 128) + (DefinitionHolder.defaultLimit * 4 + -(2 * (DefinitionHolder.defaultLimit - 104)) + 48));
					// Rotation is about the interface's centre, and the angle is shifted left by 2
					// before drawing.
					MinimapState.compass.drawRotated((float) definition.width / 2.0F + (float) x,
							(float) y + (float) definition.height / 2.0F, originX, originY, zoom, angle << 2, archive8, x,
							y);
					for (IntegerNode hintNode = (IntegerNode) RenderReset.hintList.cursorFirst((byte) 120); hintNode != null; hintNode = (IntegerNode) RenderReset.hintList
							.cursorNext(-20740)) {
						int hintIndex = hintNode.value;
						// The shift by 14 takes x from the upper bits and the 0x3fff mask takes y
						// from the low 14 bits. Both are made relative to the map base, then
						// multiplied by 4, offset by 2 and made relative to the focus.
						int hintX = ((0xffff3dd & HintConfig.hintData.packedPositions[hintIndex]) >> 14)
								- MapBaseX.baseX;
						int hintY = (-MapBaseY.baseY + (HintConfig.hintData.packedPositions[hintIndex] & 0x3fff));
						hintX = 2 + (4 * hintX + -(focusX / 128));
						CachedFile.drawMapIcon(2 + -(focusY / 128) + hintY * 4, 2, archive8, definition, toolkit,
								HintConfig.hintData.hintIconIds[hintIndex], hintX, x, y);
					}
					for (int index = 0; index < oa.mapMarkerCount; index++) {
						int objectX = (-(focusX / 128) + (2 + 4 * MarkerXTable.objectXs[index]));
						int objectY = (-(focusY / 128) + 2 + MarkerYTable.objectYs[index]
								* 4);
						LocDefinition objectDefinition = ClearKeyEvents.definitionCache.loadEntry(MarkerIdTable.objectIds[index], (byte) 64);
						// A definition with children is replaced by the child chosen from the varp
						// cache. A null child, or a minimap icon of -1 (~id == 0), skips the
						// object.
						if (objectDefinition.childIds != null) {
							objectDefinition = objectDefinition.getChild(mode - 5, SlotHolderG.varpCache);
							if (objectDefinition == null || ~objectDefinition.minimapIconId == 0) {
								continue;
							}
						}
						CachedFile.drawMapIcon(objectY, 2, archive8, definition, toolkit, objectDefinition.minimapIconId, objectX, x, y);
					}
					for (LocationNode location = (LocationNode) LocationRegistry.objects.first(-64); location != null; location = (LocationNode) LocationRegistry.objects
							.next(mode ^ 4)) {
						// Location uids carry x in bits 0-13, y in bits 14-27 and the plane in
						// bits 28-29; only locations whose plane equals markerKind get a marker.
						int plane = (int) (3L & location.uid >> 28);
						if (MarkerState.markerKind == plane) {
							int locX = -MapBaseX.baseX + (int) (location.uid & 0x3fffL);
							int locY = -MapBaseY.baseY + (int) (0x3fffL & location.uid >> 14);
							locX = 2 + (locX * 4 + -(focusX / 128));
							AnchoredTarget.drawOverlayAt(locY * 4 + (2 + -(focusY / 128)), locX, x, y, archive8,
									definition, ArrowSprites.arrowSprites[0], 61);
						}
					}
					for (int i = 0; NpcList.npcsInScreenCount > i; i++) {
						NpcNode characterEntry = ((NpcNode) (NpcStore.npcTable
								.get(18, NpcList.npcIndexes[i])));
						if (characterEntry != null) {
							Npc npc = characterEntry.npc;
							// Only NPCs that have a definition and are on the local player's level
							// are considered.
							if (npc.hasDefinition((byte) -119) && npc.z == GameWorld.myPlayer.z) {
								ObjectDefinition transformedDefinition = npc.definition;
								// A definition with children is swapped for the child picked by
								// SlotHolderG.varpCache, which may be null.
								if (transformedDefinition != null && transformedDefinition.childIds != null) {
									transformedDefinition = transformedDefinition
											.getChildDefinition(SlotHolderG.varpCache, (byte) -32);
								}
								boolean visible = (transformedDefinition != null
										&& transformedDefinition.minimapEnabled
										&& transformedDefinition.minimapVisible);
								boolean isSanta = isSantaNpc(npc, transformedDefinition);
								if (visible || isSanta) {
									int dx = npc.worldX / 128 - focusX / 128;
									int dy = -(focusY / 128) + npc.worldZ / 128;
									// isSanta is tested first, so a santa NPC whose transformed
									// definition is null never reaches contourId. A contour id of
									// -1 also falls back to the arrow sprite.
									if (isSanta || ~transformedDefinition.contourId == 0) {
										AnchoredTarget.drawOverlayAt(dy, dx, x, y, archive8, definition,
												ArrowSprites.arrowSprites[1], 100);
									} else {
										CachedFile.drawMapIcon(dy, mode ^ 6, archive8, definition, toolkit,
												transformedDefinition.contourId, dx, x, y);
									}
								}
							}
						}
					}
					int count = InScreenPlayers.inScreenCount;
					int[] indexes = InScreenPlayerIndexes.inScreenIndexes;
					for (int i = 0; i < count; i++) {
						Player player = Players.players[indexes[i]];
						if (player != null && player.hasModel((byte) -119) && GameWorld.myPlayer != player
								&& player.z == GameWorld.myPlayer.z) {
							int dx = -(focusX / 128) + player.worldX / 128;
							int dy = player.worldZ / 128 - focusY / 128;
							// Friend status needs the name in the group list with a non-zero flag;
							// names are compared with equals, so case must match.
							boolean isFriend = false;
							for (int groupIndex = 0; groupIndex < GroupList.groupCount; groupIndex++) {
								if (player.displayName.equals(GroupNames.groupNames[groupIndex])
										&& GroupFlags.groupFlags[groupIndex] != 0) {
									isFriend = true;
									break;
								}
							}
							boolean isClanmate = false;
							for (int clanIndex = 0; clanIndex < ClanChat.clanCount; clanIndex++) {
								if (player.displayName.equals(BasicNoiseGenerator.clanMembers[clanIndex].name)) {
									isClanmate = true;
									break;
								}
							}
							// Party status needs both party ids to be non-zero and equal, so two
							// players with id 0 are never a party.
							boolean isParty = false;
							if (GameWorld.myPlayer.partyId != 0 && player.partyId != 0
									&& player.partyId == GameWorld.myPlayer.partyId) {
								isParty = true;
							}
							// Sprites are chosen in priority order: highlighted (6), friend (3),
							// clan member (5), party (4), then any other player (2).
							if (player.highlighted) {
								AnchoredTarget.drawOverlayAt(dy, dx, x, y, archive8, definition,
										ArrowSprites.arrowSprites[6], 48);
							} else if (isFriend) {
								AnchoredTarget.drawOverlayAt(dy, dx, x, y, archive8, definition,
										ArrowSprites.arrowSprites[3], 82);
							} else if (isClanmate) {
								AnchoredTarget.drawOverlayAt(dy, dx, x, y, archive8, definition,
										ArrowSprites.arrowSprites[5], 96);
							} else if (isParty) {
								AnchoredTarget.drawOverlayAt(dy, dx, x, y, archive8, definition,
										ArrowSprites.arrowSprites[4], 49);
							} else {
								AnchoredTarget.drawOverlayAt(dy, dx, x, y, archive8, definition,
										ArrowSprites.arrowSprites[2], 46);
							}
						}
					}
					HintIcon[] arrows = HintIconStore.loadedIcons;
					for (int i = 0; arrows.length > i; i++) {
						HintIcon arrow = arrows[i];
						// Arrows blink: they are drawn only while defaultCounter % 20 is below 10,
						// that is, ten counts on and ten off.
						if (arrow != null && arrow.targetType != 0 && GameClock.defaultCounter % 20 < 10) {
							if (arrow.targetType == 1) {
								NpcNode characterEntry = (NpcNode) NpcStore.npcTable
										.get(18, arrow.targetIndex);
								if (characterEntry != null) {
									Mobile character = characterEntry.npc;
									int dx = character.worldX / 128 - focusX / 128;
									ConfigKeyTableG.drawMinimapIcon((byte) -52, -(focusY / 128) + character.worldZ / 128,
											definition, x, archive8, arrow.arrowType, 360000L, dx, y);
								}
							}
							if (arrow.targetType == 2) {
								int dx = -(focusX / 128) + arrow.iconPosX / 128;
								int dy = -(focusY / 128) + arrow.iconPosY / 128;
								// The long argument is the size shifted left by 7 and squared, so
								// iconSize 3 gives 384 and then 147456. NPC and player targets
								// pass a fixed 360000 instead.
								long iconLength = arrow.iconSize << 7;
								ConfigKeyTableG.drawMinimapIcon((byte) 126, dy, definition, x, archive8, arrow.arrowType,
										iconLength * iconLength, dx, y);
							}
							// Player targets are bounds-checked against the players array before
							// lookup, and a null slot draws nothing.
							if (arrow.targetType == 10 && arrow.targetIndex >= 0
									&& Players.players.length > arrow.targetIndex) {
								Mobile player = Players.players[arrow.targetIndex];
								if (player != null) {
									int dx = (-(focusX / 128) + player.worldX / 128);
									ConfigKeyTableG.drawMinimapIcon((byte) 125, -(focusY / 128) + player.worldZ / 128,
											definition, x, archive8, arrow.arrowType, 360000L, dx, y);
								}
							}
						}
					}
					// The flag and the centre quad are skipped in frame counter 4.
					if (CameraState.frameCounter != 4) {
						if (HashTable.flagX != 0) {
							// Both flag coordinates are shifted by 2 * scale - 2 relative to the
							// other markers, so with scale 1 the flag lines up with them;
							// flagFlipped picks sprite 0 or 1.
							int flagOffsetX = HashTable.flagX * 4 - -2 - focusX / 128
									+ (-2 + GameWorld.myPlayer.getScale(-25747) * 2);
							AnchoredTarget.drawOverlayAt(
									MarkerState.flagY * 4 - -2
											- (focusY / 128 - (-1 + GameWorld.myPlayer.getScale(-25747)) * 2),
									flagOffsetX, x, y, archive8, definition,
									FlagSprites.flagSprites[!FlagState.flagFlipped ? 0 : 1], 125);
						}
						// The quad sits at x + width / 2 - 1, y + height / 2 - 1, one pixel up and
						// left of the minimap centre.
						toolkit.drawGradientQuad(-1 + (y - -(definition.height / 2)), 3, 3,
								x - (-(definition.width / 2) - -1), -1, 31);
					}
				}
			}
		}
	}

	static KeyedCache configCache = new KeyedCache(20);

	static int pendingCount = 0;

	static ScriptOwner owner = new ScriptOwner("", 11);

}
