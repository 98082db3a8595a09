/*
 * Holds one loc definition decoded from a stream of opcode-tagged properties, and uses its packed
 * model references to build animated model copies and the render flags those copies need.
 * decodeProperties calls readProperty until it reads a zero opcode, and applyDefaults then
 * resolves routeType and clipType if they are still -1. computeFlags, buildModel and
 * buildModelWithOverlay unpack modelRefs and altIds in the same way into a frame-set file, fetched
 * through soundConfig, and a model id. The static helpers update the loading screen, push an
 * animation or a loc update onto the objects on a map tile, and run a breadth-first route search
 * for a mover two tiles wide over the shared RouteFinder arrays.
 */
import java.awt.Frame;

final	class LocRouteDef {
	/**
	 * Call counters; each one is incremented once per call of readProperty, buildModel and
	 * buildModelWithOverlay respectively.
	 */
	static	int	readCalls = 0, buildCalls = 0, modelCalls = 0;
	/**
	 * Parallel arrays filled by opcode 1: baseIndices[i] is the frame base passed to applyFrames,
	 * and modelRefs[i] packs a frame-set file id in the high 16 bits and a model id in the low 16
	 * bits.
	 */
	int[]	baseIndices, modelRefs;
	SequenceLoader	soundConfig;
	int		routeType;
	boolean	useAltFlags;
	/**
	 * Overlay references from opcode 12, indexed like modelRefs and packed the same way; a value
	 * of exactly 65535 (high word 0, low word 65535) is skipped as having no overlay.
	 */
	private int[]	altIds;
	int		mapIcon;
	int		scaleLimit;
	int		ambient;
	boolean	hasAltModels;
	/**
	 * Created by opcode 3 with 256 slots so that any unsigned byte read from the stream is a valid
	 * index; whether it is null decides the defaults in applyDefaults.
	 */
	boolean	[]	flagTable;
	boolean	flipped;
	int		priority;
	/**
	 * One row per group from opcode 13; a row stays null when its size byte is 0.
	 */
	int[][]		multiModelRefs;
	boolean		skipShadow;
	int		layerType = 2;
	int		animationId;
	int		extraFlags;
	int		wallType;
	/**
	 * Only ever set to null in this class; several methods clear it depending on a parameter
	 * value.
	 */
	static	Frame	parentFrame = null;
	/**
	 * Further call counters, one per routeFinderType2, addLocToTile, computeFlags,
	 * decodeProperties, updateLoadingState and applyDefaults call.
	 */
	static	int	routeCalls = 0, placeCalls = 0, flagCalls = 0, decodeCalls = 0, updateCalls = 0, defaultCalls = 0;
	/**
	 * Cached by addLocToTile so that Class.forName runs only on the first layer-2 lookup.
	 */
	static Class sceneObjectClass;
	int		clipType;
	/**
	 * routeType and clipType start at -1, which applyDefaults treats as not yet set; the other
	 * fields get the values used when their opcode is absent.
	 */
	public LocRouteDef() {
		wallType = 5;
		priority = 99;
		scaleLimit = -1;
		routeType = -1;
		mapIcon = -1;
		animationId = -1;
		hasAltModels = false;
		skipShadow = false;
		useAltFlags = false;
		clipType = -1;
		ambient = 0;
		flipped = false;
	}
	/**
	 * Decodes the payload of one opcode into fields; an opcode that matches no branch, such as 4,
	 * reads nothing, so the stream keeps its position and the next byte is taken as the next
	 * opcode.
	 */
	private final void readProperty(StreamBuffer stream, int property, int guard) {
		++readCalls;
		if (property != 1) {
			if (property != 2) {
				if (property != 3) {
					if (property != 5) {
						if (property != 6) {
							if (property != 7) {
								if (property != 8) {
									if (property != 9) {
										if (property != 10) {
											if (property != 11) {
												if (property == 12) {
													// Low 16 bits of every entry come first, then the
													// high 16 bits of every entry in a second pass, so
													// both loops must run in this order; for example a
													// low word of 7 followed later by a high word of 3
													// gives 196615.
													int count = stream.readUnsignedByte();
													altIds = new int[count];
													for (int index = 0; index < count; index++) altIds[index] = stream.readUnsignedShort();
													for (int index = 0; index < count; index++) altIds[index] = altIds[index] + (stream.readUnsignedShort() << 16);
												} else if (property != 13) {
													if (property != 14) {
														if (property != 17) {
															if (property != 15) {
																if (property == 16) useAltFlags = true; else if (property == 18) skipShadow = true;
															} else {
																hasAltModels = true;
															}
														} else {
															ambient = stream.readUnsignedByte();
														}
													} else {
														flipped = true;
													}
												} else {
													int groupCount = stream.readUnsignedShort();
													multiModelRefs = new int[groupCount][];
													for (int group = 0; groupCount > group; group++) {
														int size = stream.readUnsignedByte();
														// The first entry of a group is read with
														// readSmartInt(127) and the rest as unsigned shorts;
														// a size of 0 reads nothing for that group.
														if (size > 0) {
															multiModelRefs[group] = new int[size];
															multiModelRefs[group][0] = stream.readSmartInt(127);
															for (int index = 1; size > index; index++) multiModelRefs[group][index] = stream.readUnsignedShort();
														}
													}
												}
											} else {
												layerType = stream.readUnsignedByte();
											}
										} else {
											routeType = stream.readUnsignedByte();
										}
									} else {
										clipType = stream.readUnsignedByte();
									}
								} else {
									priority = stream.readUnsignedByte();
								}
							} else {
								scaleLimit = stream.readUnsignedShort();
							}
						} else {
							animationId = stream.readUnsignedShort();
						}
					} else {
						wallType = stream.readUnsignedByte();
					}
				} else {
					flagTable = new boolean[256];
					int count = stream.readUnsignedByte();
					// Each listed byte marks its flag slot; a byte listed twice just sets the same
					// slot again.
					for (int index = 0; index < count; index++) flagTable[stream.readUnsignedByte()] = true;
				}
			} else {
				mapIcon = stream.readUnsignedShort();
			}
		} else {
			// Same two-pass layout as opcode 12: all base indices, then all low words, then all
			// high words are added to modelRefs.
			int count = stream.readUnsignedShort();
			baseIndices = new int[count];
			for (int index = 0; count > index; index++) baseIndices[index] = stream.readUnsignedShort();
			modelRefs = new int[count];
			for (int index = 0; count > index; index++) modelRefs[index] = stream.readUnsignedShort();
			for (int index = 0; index < count; index++) modelRefs[index] = modelRefs[index] + (stream.readUnsignedShort() << 16);
		}
		// Dummy arithmetic on the guard parameter; divides by zero for some values.
		int guardResult = 124 / ((-59 - guard) / 51);
	}
	/**
	 * Computes the same render-flag bits that buildModelWithOverlay would set for these indices,
	 * without copying a model; it returns 0 if the primary frame set cannot be loaded yet.
	 */
	final int computeFlags(int i, int secondaryIndex, boolean bool, int primaryIndex) {
		++flagCalls;
		int flags = 0;
		int secondaryModelId = 0;
		int refPair = modelRefs[primaryIndex];
		FrameSet secondaryFile = null;
		// Dummy arithmetic on the parameter; divides by zero for some values.
		int guardResult = 64 / ((-4 - i) / 39);
		// The high 16 bits select the frame-set file and the low 16 bits the model; a refPair of
		// 196615 gives file 3 and model 7.
		FrameSet primaryFile = soundConfig.getFrameSet(refPair >> 16, -121);
		int primaryModelId = 65535 & refPair;
		if (primaryFile == null) return flags;
		// The secondary slot is used only when the definition or
		// ScriptEnvironment.forceSecondaryFrames allows it and the index is within modelRefs.
		if ((hasAltModels || ScriptEnvironment.forceSecondaryFrames) && secondaryIndex != -1 && modelRefs.length > secondaryIndex) {
			int altRef = modelRefs[secondaryIndex];
			secondaryFile = soundConfig.getFrameSet(altRef >> 16, -123);
			secondaryModelId = 65535 & altRef;
		}
		// Bit 512 comes from the flipped flag, and 128, 256 and 1024 are set when any used frame
		// set reports vertex, alpha or colour changes for its model.
		if (flipped) flags |= 512;
		if (primaryFile.modifiesVertices(0, primaryModelId)) flags |= 128;
		if (primaryFile.modifiesAlpha(9675, primaryModelId)) flags |= 256;
		if (primaryFile.modifiesColours(primaryModelId, (byte) 38)) flags |= 1024;
		if (secondaryFile != null) {
			if (secondaryFile.modifiesVertices(0, secondaryModelId)) flags |= 128;
			if (secondaryFile.modifiesAlpha(9675, secondaryModelId)) flags |= 256;
			if (secondaryFile.modifiesColours(secondaryModelId, (byte) 38)) flags |= 1024;
		}
		// Overlay frame sets count only when the caller passes bool as true and opcode 12 was
		// decoded.
		if (altIds != null && bool) {
			if (primaryIndex < altIds.length) {
				int combined = altIds[primaryIndex];
				if (combined != 65535) {
					FrameSet comboFile = soundConfig.getFrameSet(combined >> 16, -117);
					int comboModelId = 65535 & combined;
					if (comboFile != null) {
						if (comboFile.modifiesVertices(0, comboModelId)) flags |= 128;
						if (comboFile.modifiesAlpha(9675, comboModelId)) flags |= 256;
						if (comboFile.modifiesColours(comboModelId, (byte) 38)) flags |= 1024;
					}
				}
			}
			if ((hasAltModels || ScriptEnvironment.forceSecondaryFrames) && secondaryIndex != -1 && secondaryIndex < altIds.length) {
				int altCombined = altIds[secondaryIndex];
				if (altCombined != 65535) {
					FrameSet altComboFile = soundConfig.getFrameSet(altCombined >> 16, -125);
					int altComboModelId = 65535 & altCombined;
					if (altComboFile != null) {
						if (altComboFile.modifiesVertices(0, altComboModelId)) flags |= 128;
						if (altComboFile.modifiesAlpha(9675, altComboModelId)) flags |= 256;
						if (altComboFile.modifiesColours(altComboModelId, (byte) 38)) flags |= 1024;
					}
				}
			}
		}
		// Bit 32 is set on every path that reaches this point, but not on the early return of 0
		// above.
		flags |= 32;
		return flags;
	}
	/**
	 * Reads opcodes until a zero opcode; a stream without a terminating 0 would keep decoding
	 * whatever bytes follow.
	 */
	final void decodeProperties(StreamBuffer stream, boolean frame) {
		decoding : for (;;) {
			for (;;) {
				int property = stream.readUnsignedByte();
				if (property == 0) break;
				readProperty(stream, property, -127);
			}
			break decoding;
		}
		if (frame) LocRouteDef.clearFrame(true);
		++decodeCalls;
	}
	/**
	 * Advances the loading screen: it creates the stage list on first use, lets
	 * ViewportOffsets.updateLoadProgress move StageState.stage forward, and sets the message and
	 * percent from the stage it compares against.
	 */
	static final void updateLoadingState(int i) {
		updateCalls++;
		if (CursorRegistry.containerTypes == null) {
			CursorRegistry.containerTypes = ContainerType.createStages((byte) -108);
			StageState.stage = CursorRegistry.containerTypes[0];
		}
		if (i != -5823) parentFrame = null;
		// The stage is captured before updating so that a change made by updateLoadProgress can be
		// detected.
		ContainerType loadState = StageState.stage;
		int progress = ViewportOffsets.updateLoadProgress(false);
		// When the stage has moved on, the previous stage's second text and maxCount are shown,
		// unless the new stage is the final one, in which case the game state is set to 3 instead.
		if (StageState.stage != loadState) {
			if (ContainerType.finalStage != StageState.stage) {
				StatusOutputStream.loadingMessage = loadState.secondState.getText(ClientConstants2.language, (byte) 126);
				StatusIndex.loadingPercent = loadState.maxCount;
			} else Npc.setGameState(-22149, 3);
		} else {
			StatusOutputStream.loadingMessage = StageState.stage.firstState.getText(ClientConstants2.language, (byte) 126);
			// Only exclusive stages have the numeric progress appended, for example a progress of
			// 40 adds "40%".
			if (StageState.stage.exclusive) StatusOutputStream.loadingMessage += progress + "%";
			StatusIndex.loadingPercent = StageState.stage.minCount;
		}
		if (SceneStateReset.loadTasks != null) {
			// Tasks finish strictly in order: a task is finished only when it reports at least 100
			// progress, the one before it is the last loaded task, at least one client cycle has
			// run and it reports ready.
			for (int index = LoadTaskTracker.lastLoadedTask + 1; index < SceneStateReset.loadTasks.length; index++) {
				if (SceneStateReset.loadTasks[index].getProgress(i + 24165) >= 100 && LoadTaskTracker.lastLoadedTask == -1 + index && ClientCycle.cycles >= 1 && SceneStateReset.loadTasks[index].isReady((byte) 72)) {
					SceneStateReset.loadTasks[index].finish(5938 + i);
					ArbProgram.handleLoadedTask(12667, SceneStateReset.loadTasks[index]);
					LoadTaskTracker.lastLoadedTask++;
				}
			}
		}
	}
	final Model buildModelWithOverlay(byte i, Model state, int secondaryIndex, int length, int flag, int primaryIndex) {
		modelCalls++;
		int base = baseIndices[primaryIndex];
		int refPair = modelRefs[primaryIndex];
		FrameSet primaryFile = soundConfig.getFrameSet(refPair >> 16, -122);
		int primaryModelId = refPair & 65535;
		if (primaryFile == null) return state.copy((byte) 1, flag, true);
		FrameSet secondaryFile = null;
		int secondaryModelId = 0;
		if ((hasAltModels || ScriptEnvironment.forceSecondaryFrames) && secondaryIndex != -1 && modelRefs.length > secondaryIndex) {
			int altRef = modelRefs[secondaryIndex];
			secondaryFile = soundConfig.getFrameSet(altRef >> 16, -117);
			// The model id is kept apart, so secondaryIndex stays a slot of modelRefs and altIds below.
			secondaryModelId = altRef & 65535;
		}
		FrameSet comboFile1 = null;
		FrameSet comboFile2 = null;
		int comboModelId1 = 0;
		int comboModelId2 = 0;
		if (i > -90) {
			buildModel(-113, false, (byte) 5, null, -23, 68, -126, 64);
		}
		if (altIds != null) {
			if (altIds.length > primaryIndex) {
				comboModelId1 = altIds[primaryIndex];
				if (comboModelId1 != 65535) {
					comboFile1 = soundConfig.getFrameSet(comboModelId1 >> 16, -119);
					comboModelId1 &= 65535;
				}
			}
			if ((hasAltModels || ScriptEnvironment.forceSecondaryFrames) && secondaryIndex != -1 && secondaryIndex < altIds.length) {
				comboModelId2 = altIds[secondaryIndex];
				if (comboModelId2 != 65535) {
					comboFile2 = soundConfig.getFrameSet(comboModelId2 >> 16, -122);
					comboModelId2 &= 65535;
				}
			}
		}
		if (flipped) flag |= 512;
		if (primaryFile.modifiesVertices(0, primaryModelId)) flag |= 128;
		if (primaryFile.modifiesAlpha(9675, primaryModelId)) flag |= 256;
		if (primaryFile.modifiesColours(primaryModelId, (byte) 38)) flag |= 1024;
		if (comboFile1 != null) {
			if (comboFile1.modifiesVertices(0, comboModelId1)) flag |= 128;
			if (comboFile1.modifiesAlpha(9675, comboModelId1)) flag |= 256;
			if (comboFile1.modifiesColours(comboModelId1, (byte) 38)) flag |= 1024;
		}
		if (secondaryFile != null) {
			if (secondaryFile.modifiesVertices(0, secondaryModelId)) flag |= 128;
			if (secondaryFile.modifiesAlpha(9675, secondaryModelId)) flag |= 256;
			if (secondaryFile.modifiesColours(secondaryModelId, (byte) 38)) flag |= 1024;
		}
		if (comboFile2 != null) {
			if (comboFile2.modifiesVertices(0, comboModelId2)) flag |= 128;
			if (comboFile2.modifiesAlpha(9675, comboModelId2)) flag |= 256;
			if (comboFile2.modifiesColours(comboModelId2, (byte) 38)) flag |= 1024;
		}
		flag |= 32;
		Model newState = state.copy((byte) 1, flag, true);
		newState.applyFrames(0, secondaryModelId, false, base, length - 1, primaryFile, secondaryFile, flipped, primaryModelId);
		if (comboFile1 != null) newState.applyFrames(0, comboModelId2, false, base, length - 1, comboFile1, comboFile2, flipped, comboModelId1);
		return newState;
	}
	/**
	 * Applies loc id to the object already placed on tile (x, y) of plane in the given layer,
	 * either by setting the animation of an animated object or by re-placing the loc through
	 * LocUpdater; tiles on the last row or column, or a missing tile grid, are ignored.
	 */
	static final void addLocToTile(int id, int x, int rotation, int y, byte check, int plane, int layer, int shape) {
		placeCalls++;
		if (x >= 0 && y >= 0 && x < -1 + MapRegionNode.mapSize && y < DefinitionHolder.defaultLimit - 1) {
			if (SceneTileGrid.tiles == null) return;
			if (layer == 0) {
				SceneObject firstObject = (SceneObject) BoundaryObjects.find(plane, x, y);
				SceneObject secondObject = (SceneObject) SecondaryWallLookup.getTileObject(plane, x, y);
				// Shape 2 never updates the first boundary object, but the second object on the
				// tile is still updated.
				if (firstObject != null && shape != 2) {
					if (firstObject instanceof TileRenderTargetSimple) ((TileRenderTargetSimple) firstObject).lookup.setAnimation((byte) 100, id); else LocUpdater.updateLoc(x, layer, id, y, (byte) -18, firstObject.getTypeId(-5582), shape, rotation, plane);
				}
				if (secondObject != null) {
					if (!(secondObject instanceof TileRenderTargetSimple)) LocUpdater.updateLoc(x, layer, id, y, (byte) -32, secondObject.getTypeId(-5582), shape, rotation, plane); else ((TileRenderTargetSimple) secondObject).lookup.setAnimation((byte) 58, id);
				}
			} else if (layer == 1) {
				SceneObject decoration = (SceneObject) WallDecorations.find(plane, x, y);
				if (decoration != null) {
					if (decoration instanceof AnimatedWallDecoration) ((AnimatedWallDecoration) decoration).animation.setAnimation((byte) 102, id); else {
						int objectId = decoration.getTypeId(-5582);
						// Wall decoration shapes 4 to 8 are all placed as shape 4 with adjusted
						// rotation; for shape 7 with rotation 3, the rotation passed is 4 + ((3 +
						// 2) & 3) = 5, and shape 8 places two decorations.
						if (shape == 4 || shape == 5) LocUpdater.updateLoc(x, layer, id, y, (byte) -34, objectId, 4, rotation, plane); else if (shape == 6) LocUpdater.updateLoc(x, layer, id, y, (byte) -42, objectId, 4, rotation - -4, plane); else if (shape == 7) LocUpdater.updateLoc(x, layer, id, y, (byte) -88, objectId, 4, 4 + (2 + rotation & 3), plane); else if (shape == 8) {
							LocUpdater.updateLoc(x, layer, id, y, (byte) -120, objectId, 4, rotation + 4, plane);
							LocUpdater.updateLoc(x, layer, id, y, (byte) -125, objectId, 4, 4 + (rotation - -2 & 3), plane);
						}
					}
				}
			} else if (layer == 2) {
				// The Class object is looked up once and cached in sceneObjectClass.
				SceneObject sceneObject = (SceneObject) SceneObjectFactory.findSceneObject(plane, x, y,
						sceneObjectClass != null ? sceneObjectClass : (sceneObjectClass = classForName("SceneObject")));
				if (sceneObject != null) {
					// Shape 11 is placed as shape 10.
					if (shape == 11) shape = 10;
					if (sceneObject instanceof AnimatedSceneObject) ((AnimatedSceneObject) sceneObject).animation.setAnimation((byte) 110, id); else LocUpdater.updateLoc(x, layer, id, y, (byte) -111, sceneObject.getTypeId(-5582), shape, rotation, plane);
				}
			} else if (layer == 3) {
				SceneObject groundObject = (SceneObject) ObjectDefinitionLoader.findGroundDecoration(plane, x, y);
				if (groundObject != null) {
					if (!(groundObject instanceof AnimatedGroundDecoration)) LocUpdater.updateLoc(x, layer, id, y, (byte) -108, groundObject.getTypeId(-5582), shape, rotation, plane); else ((AnimatedGroundDecoration) groundObject).animation.setAnimation((byte) 27, id);
				}
			}
		}
		if (check != -98) parentFrame = null;
	}
	/**
	 * Copies state with the computed flags and applies frames from the primary slot and, when
	 * allowed, the secondary slot; if the primary frame set is not loaded, the copy gets the given
	 * flags unchanged and no frames.
	 */
	final Model buildModel(int flags, boolean bool, byte type, Model state, int primaryIndex, int rotation, int secondaryIndex, int length) {
		buildCalls++;
		int base = baseIndices[primaryIndex];
		int refPair = modelRefs[primaryIndex];
		FrameSet primaryFile = soundConfig.getFrameSet(refPair >> 16, -121);
		int primaryModelId = refPair & 65535;
		if (primaryFile == null) return state.copy(type, flags, true);
		FrameSet secondaryFile = null;
		if ((hasAltModels || ScriptEnvironment.forceSecondaryFrames) && secondaryIndex != -1 && secondaryIndex < modelRefs.length) {
			int altRef = modelRefs[secondaryIndex];
			secondaryFile = soundConfig.getFrameSet(altRef >> 16, -125);
			// From here secondaryIndex holds the secondary model id and is passed as such; if no
			// secondary frame set was looked up, the caller's index value is passed on as it is.
			secondaryIndex = altRef & 65535;
		}
		if (flipped) flags |= 512;
		if (primaryFile.modifiesVertices(0, primaryModelId)) flags |= 128;
		if (primaryFile.modifiesAlpha(9675, primaryModelId)) flags |= 256;
		if (primaryFile.modifiesColours(primaryModelId, (byte) 38)) flags |= 1024;
		if (secondaryFile != null) {
			if (secondaryFile.modifiesVertices(0, secondaryIndex)) flags |= 128;
			if (secondaryFile.modifiesAlpha(9675, secondaryIndex)) flags |= 256;
			if (secondaryFile.modifiesColours(secondaryIndex, (byte) 38)) flags |= 1024;
		}
		// Bit 32 is added to the flags of every copy built after the primary frame set loads.
		Model newState = state.copy(type, flags | 32, true);
		newState.applyFrames(rotation, secondaryIndex, bool, base, length - 1, primaryFile, secondaryFile, flipped, primaryModelId);
		return newState;
	}
	/**
	 * Must run after decodeProperties, since it resolves the -1 defaults from whether opcode 3
	 * supplied a flag table: routeType and clipType each become 2 with a table and 0 without.
	 */
	final void applyDefaults(int i) {
		// Dummy arithmetic on the parameter; divides by zero for some values.
		int guardResult = -54 % ((80 - i) / 33);
		if (routeType == -1) {
			if (flagTable != null) routeType = 2; else routeType = 0;
		}
		if (this.clipType == -1) {
			if (flagTable == null) this.clipType = 0; else this.clipType = 2;
		}
		++defaultCalls;
	}
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	public static void clearFrame(boolean i) {
		LocRouteDef.parentFrame = null;
		if (!i) {
			LocRouteDef.parentFrame = null;
		}
	}

	/**
	 * Breadth-first search from (startX, startY) for a mover two tiles wide; on success it stores
	 * the reached tile in RouteFinder.CurX and CurY and returns true. RouteFinder.via must be zero
	 * for every cell the search may visit, because this method only marks cells and never resets
	 * them.
	 */
	static final boolean routeFinderType2(int rotation, int destY, int check, HeightClipData heightClipData, int destSizeX, int destSizeY, int startY, int type, int startX, int accessMask, int destX) {
		routeCalls++;
		int currentX = startX;
		int currentY = startY;
		// The start is mapped to cell (64, 64) of the local grid; with startX = 3200, offsetX is
		// 3136, so world x 3199 maps to local x 63.
		int anchorX = 64;
		int anchorY = 64;
		int offsetX = startX - anchorX;
		if (check != 256) LocRouteDef.clearFrame(false);
		// The start cell is marked 99 and given cost 0 so that it is never queued again.
		RouteFinder.via[anchorX][anchorY] = 99;
		int offsetY = startY - anchorY;
		RouteFinder.cost[anchorX][anchorY] = 0;
		int tail = 0;
		RouteFinder.tileQueueX[tail] = currentX;
		int head = 0;
		RouteFinder.tileQueueY[tail++] = currentY;
		int[][] clips = heightClipData.clips;
		while (head != tail) {
			currentY = RouteFinder.tileQueueY[head];
			currentX = RouteFinder.tileQueueX[head];
			int localX = currentX - offsetX;
			// Queue indices wrap with 0xfff, so the queue holds at most 4096 entries before the
			// tail would overrun the head.
			head = head - -1 & 0xfff;
			int localY = -offsetY + currentY;
			// Clip indices are relative to the clip data's base, separate from the local grid used
			// for via and cost.
			int tileX = -heightClipData.baseX + currentX;
			int tileY = currentY + -heightClipData.baseY;
			// The type selects the arrival test: 0 to 3 and 9 test reaching a wall, -1 a
			// rectangle, -2 a rectangle border, -3 an area, -4 the exact tile, and any other type
			// a wall decoration.
			switch (type) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 9:
					if (heightClipData.reachedWall(destY, 2, rotation, destX, (byte) 12, type, currentY, currentX)) {
						RouteFinder.CurX = currentX;
						RouteFinder.CurY = currentY;
						return true;
					}
					break;
				case -3:
					if (RouteFinder.reachedArea(destX, destY, currentX, currentY, destSizeX, destSizeY, 2, 2)) {
						RouteFinder.CurX = currentX;
						RouteFinder.CurY = currentY;
						return true;
					}
					break;
				case -1:
					if (heightClipData.reachedRectangle(destY, 2, (byte) -42, destSizeY, currentX, destX, currentY, destSizeX, accessMask)) {
						RouteFinder.CurX = currentX;
						RouteFinder.CurY = currentY;
						return true;
					}
					break;
				case -2:
					if (heightClipData.reachedRectangleBorder(2, currentX, destY, destSizeX, destSizeY, destX, 2, accessMask, (byte) -108, currentY)) {
						RouteFinder.CurX = currentX;
						RouteFinder.CurY = currentY;
						return true;
					}
					break;
				default:
					if (heightClipData.reachedWallDecoration(rotation, 76, destY, 2, destX, type, currentX, currentY)) {
						RouteFinder.CurX = currentX;
						RouteFinder.CurY = currentY;
						return true;
					}
					break;
				case -4:
					if (currentX == destX && destY == currentY) {
						RouteFinder.CurX = currentX;
						RouteFinder.CurY = currentY;
						return true;
					}
					break;
			}
			// Each neighbour gets one step more than the current cell, and via records the
			// direction code it was entered from (2, 8, 1, 4 for straight moves and 3, 9, 6, 12
			// for diagonals).
			int nextCost = 1 + RouteFinder.cost[localX][localY];
			// Each move checks clip flags on the cells the two-tile mover would newly cover, so
			// east and north checks reach tileX + 2 and tileY + 2.
			if (localX > 0 && RouteFinder.via[localX - 1][localY] == 0 && (clips[tileX - 1][tileY] & 0x43a40000) == 0 && (clips[tileX - 1][tileY + 1] & 0x4e240000) == 0) {
				RouteFinder.tileQueueX[tail] = currentX - 1;
				RouteFinder.tileQueueY[tail] = currentY;
				RouteFinder.via[localX - 1][localY] = 2;
				tail = 0xfff & tail + 1;
				RouteFinder.cost[localX - 1][localY] = nextCost;
			}
			// The local limit is 126 rather than 127 because the mover also occupies the next
			// cell.
			if (localX < 126 && RouteFinder.via[localX + 1][localY] == 0 && (0x60e40000 & clips[tileX + 2][tileY]) == 0 && (0x78240000 & clips[tileX + 2][tileY + 1]) == 0) {
				RouteFinder.tileQueueX[tail] = currentX + 1;
				RouteFinder.tileQueueY[tail] = currentY;
				RouteFinder.via[localX + 1][localY] = 8;
				tail = 0xfff & tail + 1;
				RouteFinder.cost[localX + 1][localY] = nextCost;
			}
			if (localY > 0 && RouteFinder.via[localX][localY - 1] == 0 && (clips[tileX][tileY - 1] & 0x43a40000) == 0 && (clips[tileX + 1][tileY - 1] & 0x60e40000) == 0) {
				RouteFinder.tileQueueX[tail] = currentX;
				RouteFinder.tileQueueY[tail] = currentY - 1;
				RouteFinder.via[localX][localY - 1] = 1;
				tail = 0xfff & tail - -1;
				RouteFinder.cost[localX][localY - 1] = nextCost;
			}
			if (localY < 126 && RouteFinder.via[localX][localY + 1] == 0 && (0x4e240000 & clips[tileX][tileY + 2]) == 0 && (clips[tileX + 1][tileY + 2] & 0x78240000) == 0) {
				RouteFinder.tileQueueX[tail] = currentX;
				RouteFinder.tileQueueY[tail] = currentY - -1;
				tail = 0xfff & 1 + tail;
				RouteFinder.via[localX][localY + 1] = 4;
				RouteFinder.cost[localX][localY + 1] = nextCost;
			}
			// A diagonal step also checks the two straight cells it passes, so it cannot cut a
			// corner the straight moves would block.
			if (localX > 0 && localY > 0 && RouteFinder.via[localX - 1][localY - 1] == 0 && (0x4fa40000 & clips[tileX - 1][tileY]) == 0 && (clips[tileX - 1][tileY - 1] & 0x43a40000) == 0 && (clips[tileX][tileY - 1] & 0x63e40000) == 0) {
				RouteFinder.tileQueueX[tail] = currentX - 1;
				RouteFinder.tileQueueY[tail] = currentY - 1;
				RouteFinder.via[localX - 1][localY - 1] = 3;
				tail = tail - -1 & 0xfff;
				RouteFinder.cost[localX - 1][localY - 1] = nextCost;
			}
			if (localX < 126 && localY > 0 && RouteFinder.via[localX + 1][localY - 1] == 0 && (clips[tileX + 1][tileY - 1] & 0x63e40000) == 0 && (clips[tileX + 2][tileY - 1] & 0x60e40000) == 0 && (clips[tileX + 2][tileY] & 0x78e40000) == 0) {
				RouteFinder.tileQueueX[tail] = currentX + 1;
				RouteFinder.tileQueueY[tail] = currentY - 1;
				tail = 1 + tail & 0xfff;
				RouteFinder.via[localX + 1][localY - 1] = 9;
				RouteFinder.cost[localX + 1][localY - 1] = nextCost;
			}
			if (localX > 0 && localY < 126 && RouteFinder.via[localX - 1][localY + 1] == 0 && (0x4fa40000 & clips[tileX - 1][tileY + 1]) == 0 && (0x4e240000 & clips[tileX - 1][tileY + 2]) == 0 && (clips[tileX][tileY + 2] & 0x7e240000) == 0) {
				RouteFinder.tileQueueX[tail] = currentX - 1;
				RouteFinder.tileQueueY[tail] = currentY + 1;
				tail = 1 + tail & 0xfff;
				RouteFinder.via[localX - 1][localY + 1] = 6;
				RouteFinder.cost[localX - 1][localY + 1] = nextCost;
			}
			if (localX < 126 && localY < 126 && RouteFinder.via[localX + 1][localY + 1] == 0 && (0x7e240000 & clips[tileX + 1][tileY + 2]) == 0 && (clips[tileX + 2][tileY + 2] & 0x78240000) == 0 && (0x78e40000 & clips[tileX + 2][tileY + 1]) == 0) {
				RouteFinder.tileQueueX[tail] = currentX + 1;
				RouteFinder.tileQueueY[tail] = currentY + 1;
				tail = 0xfff & tail - -1;
				RouteFinder.via[localX + 1][localY + 1] = 12;
				RouteFinder.cost[localX + 1][localY + 1] = nextCost;
			}
		}
		// When the queue empties without a match, CurX and CurY hold the last tile taken from the
		// queue and the method returns false.
		RouteFinder.CurY = currentY;
		RouteFinder.CurX = currentX;
		return false;
	}
}
