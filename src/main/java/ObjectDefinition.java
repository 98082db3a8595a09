/**
 * Holds one object definition, filled from an opcode stream, and turns it into renderable Model
 * instances. decode reads opcodes until a 0 and hands each one to decodeOpcode, which sets fields.
 * refreshState then resolves animState and makes sure mainModelIds exists, since buildModel reads
 * its length without a null check. Definitions with childIds redirect to a child chosen by a varp
 * value through getChildDefinition, and both build methods and isReadyToRender use that choice.
 * The builds cache a base model per toolkit slot in the loader's modelCacheA or modelCacheB.
 * buildModel also uses static arrays on other classes as per-key scratch space during a call.
 */
final class ObjectDefinition {

	/**
	 * Nulls scratchArray and, unless skipClear is true, also runs clearSharedCaches, which resets
	 * every scene cache slot.
	 */
	public static void resetCaches(boolean skipClear) {
		scratchArray = null;
		if (!skipClear)
			clearSharedCaches(true);
	}

	String objectName;
	String[] paramStrings;

	/**
	 * Nothing is read unless skip exceeds 17. decode passes check ^ 0xffffffc8, so with check -1
	 * skip is 55 and every opcode is applied. An opcode that matches no branch reads nothing and
	 * changes no field, so the stream must not carry payload bytes for it.
	 */
	private final void decodeOpcode(int opcode, int skip, StreamBuffer buf) {
		if (skip > 17) {
			// Opcode 1 is handled by the final else branch: a count byte, then that many model
			// ids. 65535 becomes -1, an empty slot that buildModel skips.
			if (opcode != 1) {
				if (opcode == 2) {
					objectName = buf.readString();
				} else if (opcode != 12) {
					// Opcodes 30 to 34 fill paramStrings 0 to 4. Opcodes 150 to 154 write the same
					// five slots, so whichever comes later in the stream wins.
					if (opcode >= 30 && opcode < 35)
						paramStrings[opcode - 30] = buf.readString();
					else if (opcode == 40) {
						// Opcode 40 reads a count byte, then (from, to) pairs. Unsigned shorts are
						// stored in short arrays, so a value such as 40000 reads back negative.
						// The builds pair recolorFrom[i] with recolorTo[i] unless recolorIndices
						// covers i.
						int amount = buf.readUnsignedByte();
						recolorTo = new short[amount];
						recolorFrom = new short[amount];
						for (int i = 0; i < amount; i++) {
							recolorFrom[i] = (short) buf.readUnsignedShort();
							recolorTo[i] = (short) buf.readUnsignedShort();
						}
					} else if (opcode != 41) {
						// Opcode 41 (texture pairs), opcode 42 (palette indices) and opcode 60
						// (modelIds, the list buildSimpleModel uses) are read in the else branches
						// lower down.
						if (opcode != 42) {
							if (opcode != 60) {
								// Opcodes 97 and 98 land in else branches below and set scaleX and
								// scaleY.
								if (opcode == 93)
									isClickable = false;
								else if (opcode == 95)
									categoryId = buf.readUnsignedShort();
								else if (opcode != 97) {
									if (opcode != 98) {
										// Opcode 101 stores its signed byte times five, so a byte
										// of 10 gives 50, and buildModel then passes 850 + 50 =
										// 900 to createModel.
										if (opcode == 99)
											flatShading = true;
										else if (opcode == 100)
											lightingBias = buf.readByte(
													false);
										else if (opcode == 101)
											lightingOffset = buf
													.readByte(false) * 5;
										else if (opcode == 102)
											maxZoom = buf.readUnsignedShort();
										else if (opcode == 103)
											fogDensity = buf.readUnsignedShort();
										else if (opcode != 106
												&& opcode != 118) {
											// Opcode 107 clears blocksPathing and opcode 111
											// clears isSolid, both in the matching else branches
											// below.
											if (opcode != 107) {
												if (opcode == 109)
													castShadow = false;
												else if (opcode != 111) {
													if (opcode == 113) {
														// Opcode 113 stores two unsigned shorts in short
														// fields, so values above 32767 read back negative.
														fogStart = (short) buf
																.readUnsignedShort();
														fogEnd = (short) buf
																.readUnsignedShort();
													} else if (opcode == 114) {
														// Opcode 114 reads two signed bytes: lodBias first,
														// then shadowLevel.
														lodBias = buf.readByte(
																false);
														shadowLevel = buf
																.readByte(
																		false);
													} else if (opcode != 119) {
														// Opcode 119 sets ambientLevel, 121 the per-model
														// offsets, 122 mapAreaId and 125 shadowBias, each in
														// its else branch below.
														if (opcode != 121) {
															if (opcode != 122) {
																if (opcode == 123)
																	groupId = buf
																			.readUnsignedShort();
																else if (opcode != 125) {
																	// Opcode 128 reads one byte and discards it, which
																	// keeps the stream aligned for the next opcode.
																	if (opcode == 127)
																		textureId = buf
																				.readUnsignedShort();
																	else if (opcode != 128) {
																		if (opcode == 134) {
																			// Opcode 134 reads four sequence ids, mapping 65535
																			// to -1 for none, then sizeOffset. hasAnimation
																			// tests seqIdA, seqIdC and seqIdD, but not seqIdB.
																			seqIdA = buf
																					.readUnsignedShort();
																			if (seqIdA == 65535)
																				seqIdA = -1;
																			seqIdB = buf
																					.readUnsignedShort();
																			if (seqIdB == 65535)
																				seqIdB = -1;
																			seqIdC = buf
																					.readUnsignedShort();
																			if (seqIdC == 65535)
																				seqIdC = -1;
																			seqIdD = buf
																					.readUnsignedShort();
																			if (seqIdD == 65535)
																				seqIdD = -1;
																			sizeOffset = buf
																					.readUnsignedByte();
																		} else if (opcode == 135) {
																			// Opcode 135 reads contourStrength as a byte, then
																			// lowDetailId as a short. Opcode 136, in the else
																			// branch below, reads mapDecor and then scaleDepth.
																			contourStrength = buf
																					.readUnsignedByte();
																			lowDetailId = buf
																					.readUnsignedShort();
																		} else if (opcode != 136) {
																			// Opcode 139 (alternateId) and opcode 143
																			// (hasSolidCollision) sit in else branches further
																			// down.
																			if (opcode == 137)
																				fadeDistance = buf
																						.readUnsignedShort();
																			else if (opcode == 138)
																				mapSceneId = buf
																						.readUnsignedShort();
																			else if (opcode != 139) {
																				if (opcode == 140)
																					opacity = buf
																							.readUnsignedByte();
																				else if (opcode == 141)
																					ignoreClipping = true;
																				else if (opcode == 142)
																					contourId = buf
																							.readUnsignedShort();
																				else if (opcode != 143) {
																					// These opcodes reuse paramStrings indices 0 to 4,
																					// the same slots opcodes 30 to 34 write.
																					if (opcode >= 150
																							&& opcode < 155) {
																						paramStrings[opcode
																								- 150] = buf
																										.readString();
																						// These entries are kept only when the loader allows them
																						if (!loader.showExtraOptions)
																							paramStrings[opcode
																									- 150] = null;
																					} else if (opcode == 155) {
																						// Opcode 155 reads three signed direction bytes,
																						// then lightAmount. A non-zero amount makes both
																						// builds add 0x80000 to buildFlags and call
																						// setLighting with the amount taken as unsigned.
																						lightDirX = buf
																								.readByte(
																										false);
																						lightDirY = buf
																								.readByte(
																										false);
																						lightDirZ = buf
																								.readByte(
																										false);
																						lightAmount = buf
																								.readByte(
																										false);
																					} else if (opcode != 158) {
																						// Opcode 158 sets animState to 1 and 159 sets it to
																						// 0. Opcode 160 reads altModelIds as a count byte
																						// plus unsigned shorts, and 161 sets hideActions.
																						if (opcode == 159)
																							animState = 0;
																						else if (opcode != 160) {
																							if (opcode != 161) {
																								if (opcode == 249) {
																									// Key/value parameters: a type byte of 1 means a string value, anything else an integer
																									int amount = buf
																											.readUnsignedByte();
																									// The table is created only by the first 249 block
																									// and sized from that block's count. Later 249
																									// blocks add to the same table.
																									if (paramTable == null) {
																										int capacity = OpcodeTable47
																												.capacityFor(
																														(byte) -122,
																														amount);
																										paramTable = new HashTable(
																												capacity);
																									}
																									for (int i = 0; amount > i; i++) {
																										boolean isString = buf
																												.readUnsignedByte() == 1;
																										int key = buf
																												.readVarInt(
																														127);
																										LinkedNode node;
																										// The node type decides which getter can read the
																										// key. getParamString casts to StringNode and
																										// getParamInt casts to IntegerNode, so asking for
																										// the other type fails the cast.
																										if (!isString) {
																											node = new IntegerNode(
																													buf.readInt());
																										} else {
																											node = new StringNode(
																													buf.readString());
																										}
																										paramTable.put(
																												key,
																												-53,
																												node);
																									}
																								}
																							} else
																								hideActions = true;
																						} else {
																							int amount = buf.readUnsignedByte();
																							altModelIds = new int[amount];
																							for (int i = 0; amount > i; i++) {
																								altModelIds[i] = buf
																										.readUnsignedShort();
																							}
																						}
																					} else
																						animState = 1;
																				} else
																					hasSolidCollision = true;
																			} else
																				alternateId = buf
																						.readUnsignedShort();
																		} else {
																			mapDecor = buf
																					.readUnsignedByte();
																			scaleDepth = buf
																					.readUnsignedShort();
																		}
																	} else
																		buf.readUnsignedByte();
																}

																else
																	shadowBias = buf
																			.readByte(
																					false);
															}

															else
																mapAreaId = buf
																		.readUnsignedShort();
														}

														else {
															// The table has one row per main model, so opcode 1
															// must come earlier in the stream or mainModelIds is
															// still null here. Each entry names a model index,
															// which must be below that count, and three signed
															// bytes. buildModel passes them to translate in the
															// order 2, 1, 0.
															transformTable = new int[mainModelIds.length][];
															int amount = buf
																	.readUnsignedByte();
															for (int i = 0; amount > i; i++) {
																int transIndex = buf
																		.readUnsignedByte();
																int[] data = transformTable[transIndex] = new int[3];
																data[0] = buf
																		.readByte(
																				false);
																data[1] = buf
																		.readByte(
																				false);
																data[2] = buf
																		.readByte(
																				false);
															}
														}
													}

													else
														ambientLevel = buf
																.readByte(
																		false);
												}

												else
													isSolid = false;
											} else
												blocksPathing = false;
										} else {
											// Opcodes 106 and 118 both read two varp indices, with
											// 65535 meaning none. Only 118 reads a default child;
											// for 106 it stays -1.
											varpIndex = buf.readUnsignedShort();
											if (varpIndex == 65535)
												varpIndex = -1;
											varpIndex2 = buf.readUnsignedShort();
											if (varpIndex2 == 65535)
												varpIndex2 = -1;
											int defaultChildId = -1;
											if (opcode == 118) {
												defaultChildId = buf
														.readUnsignedShort();
												if (defaultChildId == 65535)
													defaultChildId = -1;
											}
											// childIds gets amount + 2 slots: amount + 1 ids read
											// here, then the default in the last slot. With amount
											// 2, the ids fill slots 0 to 2 and slot 3 holds the
											// default, which getChildDefinition uses as the
											// fallback.
											int amount = buf.readUnsignedByte();
											childIds = new int[2 + amount];
											for (int i = 0; i <= amount; i++) {
												childIds[i] = buf
														.readUnsignedShort();
												if (childIds[i] == 65535)
													childIds[i] = -1;
											}
											childIds[1 + amount] = defaultChildId;
										}
									} else
										scaleY = buf.readUnsignedShort();
								} else
									scaleX = buf.readUnsignedShort();
							} else {
								// Unlike opcode 1, these ids are kept as read, and 65535 is not
								// turned into -1.
								int amount = buf.readUnsignedByte();
								modelIds = new int[amount];
								for (int i = 0; i < amount; i++) {
									modelIds[i] = buf.readUnsignedShort();
								}
							}
						} else {
							// For the first recolorIndices.length pairs, the builds replace
							// recolorTo[i] with LandscapeRenderer.colorPalette[recolorIndices[i] &
							// 0xff].
							int amount = buf.readUnsignedByte();
							recolorIndices = new byte[amount];
							for (int i = 0; i < amount; i++) {
								recolorIndices[i] = buf.readByte(false);
							}
						}
					} else {
						// Same layout as opcode 40, but for texture ids, which the builds apply
						// through model.ka.
						int amount = buf.readUnsignedByte();

						retextureFrom = new short[amount];
						retextureTo = new short[amount];
						for (int i = 0; i < amount; i++) {
							retextureFrom[i] = (short) buf.readUnsignedShort();
							retextureTo[i] = (short) buf.readUnsignedShort();
						}

					}
				} else
					minimapStyle = buf.readUnsignedByte();
			} else {
				int amount = buf.readUnsignedByte();
				mainModelIds = new int[amount];
				for (int i = 0; amount > i; i++) {
					mainModelIds[i] = buf.readUnsignedShort();
					if (mainModelIds[i] == 65535)
						mainModelIds[i] = -1;
				}
			}
			// Counts every call that passed the skip test, including opcodes that matched no
			// branch.
			decodeStepCount++;
		}
	}


	/**
	 * 128 means unscaled. Any other value adds flag bits in buildModel and makes it call l(scaleX,
	 * scaleY, scaleX), so scaleX covers both horizontal axes. buildSimpleModel ignores both
	 * fields.
	 */
	private int scaleX;
	private int scaleY;
	/**
	 * Already multiplied by five by opcode 101 and added to 850 in buildModel. lightingBias from
	 * opcode 100 is added to 64. buildSimpleModel uses neither field.
	 */
	private int lightingOffset;
	int maxZoom;
	private int lightingBias;
	boolean castShadow;
	boolean isClickable;
	/**
	 * Null until the first opcode 249 block; while it is null, both param getters return their
	 * default.
	 */
	private HashTable paramTable;
	/**
	 * Set only by opcode 60 and read only by buildSimpleModel, which returns null while the field
	 * is null.
	 */
	private int[] modelIds;
	/**
	 * Set by opcode 1, or to an empty array by refreshState. buildModel skips -1 entries.
	 */
	int[] mainModelIds;
	/**
	 * Optional per-model offsets from opcode 121, indexed like mainModelIds.
	 */
	private int[][] transformTable;
	/**
	 * Built lazily in buildModel with one 15-entry array per texture transform row, then reused by
	 * later builds. applyAnimFrame receives the entry at the key's index.
	 */
	private int[][] modelTransformCache;
	/**
	 * A non-null recolorFrom makes both builds add 0x4000 to buildFlags and apply every pair after
	 * createModel.
	 */
	private short[] recolorFrom;
	private short[] recolorTo;
	private byte[] recolorIndices;
	/**
	 * Texture pairs from opcode 41. A non-null retextureFrom adds 0x8000 to buildFlags.
	 */
	private short[] retextureFrom;
	private short[] retextureTo;
	int textureId;
	int mapSceneId;
	boolean hideActions;
	/**
	 * Stays -1 until opcode 158 or 159 or refreshState sets it to 1 or 0.
	 */
	byte animState;

	/**
	 * Counts the call, then queues value on the entry that CubeTexture.getCachedEntry returns for
	 * objectId.
	 */
	static final void prepareDefinition(int value, int objectId) {
		instanceCount++;
		CubeTexture.getCachedEntry(1248116640, objectId, 10).queueValue(value);
	}

	int mapDecor;
	/**
	 * Set from opcodes 106 and 118, with -1 meaning unset. When both are set, varpIndex wins and
	 * is read with getRaw; otherwise varpIndex2 is read with getBits.
	 */
	private int varpIndex2;
	private int varpIndex;
	private byte lightAmount;
	/** Opcode 160's list (most NPCs have none): appended to the NPC's menu text, e.g. "Talk-to Npc (a, b)". */
	int[] altModelIds;
	boolean ignoreClipping;
	byte shadowBias;
	int categoryId;
	boolean isSolid;
	byte lodBias;
	int mapAreaId;
	private byte lightDirY;
	private byte lightDirX;
	private byte lightDirZ;
	int alternateId = -1;

	/**
	 * With clear true it also nulls scratchArray. Every slot in every row is reset to the one
	 * shared InterfaceRenderer.emptySlot, whatever it held before.
	 */
	static final void clearSharedCaches(boolean clear) {
		if (clear)
			scratchArray = null;
		for (int i = 0; i < SceneSlots.cacheSlots.length; i++) {
			for (int index = 0; SceneSlots.cacheSlots[i].length > index; index++) {
				SceneSlots.cacheSlots[i][index] = InterfaceRenderer.emptySlot;
			}
		}
		clearCount++;
	}


	int fogDensity;
	short fogEnd;
	byte ambientLevel;
	short fogStart;
	int contourStrength;
	int contourId;
	int groupId;
	boolean flatShading;
	int seqIdB;
	int seqIdC;
	boolean blocksPathing;
	int scaleDepth;
	boolean hasSolidCollision;
	int fadeDistance;
	byte shadowLevel;
	int opacity;
	int seqIdA;
	static int paramReadCount;
	static int textCount;
	static int readyCheckCount;
	/**
	 * Nulled by resetCaches and by clearSharedCaches(true), and never recreated in this class.
	 */
	static int[] scratchArray = new int[1];
	int sizeOffset;
	/**
	 * Set by opcode 135; -1 means none.
	 */
	int lowDetailId = -1;
	/**
	 * Child ids from opcode 106 or 118, with the fallback child in the last slot. While this is
	 * non-null, both builds and isReadyToRender defer to a child.
	 */
	int[] childIds;
	static int instanceCount;
	int seqIdD;
	static int clearCount;
	/**
	 * Low bits of both model cache keys. The builds OR in GraphicsToolkit.slotIndex << 16, so each
	 * toolkit slot caches its own model for this definition.
	 */
	int modelKeyBase;
	static int decodeStepCount;
	int minimapStyle;
	// Not tied to an opcode: no head icon or custom health/timer bar sprite (-1), shown on the minimap.
	boolean flagSet;
	int headIcon = -1;
	int healthBarSprite = -1;
	int timerBarSprite = -1;
	boolean minimapEnabled = true;
	boolean minimapVisible = true;
	/**
	 * Supplies the two model caches, the model file store, renderMode, showExtraOptions,
	 * expectedState and child lookups. It must be set before any build or child lookup.
	 */
	ObjectDefinitionLoader loader;
	static int decodeCount;
	static int checkCount;
	static int loadCount;
	static int markCount;
	static int refreshCount;
	static int transformCount;
	static int modelBuildCount;

	/**
	 * Stores index + 1 in 16 bits, so index 65535 wraps to 0. It then sets the scene dirty flag
	 * and returns true.
	 */
	static final boolean markSceneDirty(int index, byte check) {
		SceneMarker.lastMarkedIndex = index + 1 & 0xffff;
		SceneFlags.sceneDirty = true;
		markCount++;
		int unused = 75 % ((check - 47) / 32);
		return true;
	}

	/**
	 * Looks the key up in the opcode 249 table. deflt is returned when there is no table or no
	 * node for the key.
	 */
	final String getParamString(int key, String deflt, boolean skipBuild) {
		textCount++;
		if (paramTable == null)
			return deflt;
		StringNode node = (StringNode) paramTable.get(126, key);
		if (node == null)
			return deflt;
		if (!skipBuild)
			buildModel(-2, null, 51, 126, -46, null, null, null, null, 103,
					null, 101, -18, null, -66);
		return node.text;
	}

	/**
	 * Returns null unless b is -32. Otherwise it picks the child named by the current varp state,
	 * or else the fallback in the last slot. It returns null when both are -1.
	 */
	final ObjectDefinition getChildDefinition(ConfigLookup varps,
			byte b) {
		transformCount++;
		if (b != -32)
			return null;
		int state = -1;
		// ~varpIndex != 0 is the same test as varpIndex != -1.
		if (~varpIndex != 0) {
			state = varps.getRaw(0, varpIndex);
		} else if (varpIndex2 != -1) {
			state = varps.getBits(varpIndex2, -100);
		}
		// Only states 0 to length - 2 pick a child directly. For childIds {5, -1, 9, 12}, state 0
		// gives 5, while state 1 (a -1 entry) and state 7 (out of range) both fall back to 12.
		if (state >= 0 && state < childIds.length - 1
				&& ~childIds[state] != 0) {
			return loader.getDefinition((byte) 96, childIds[state]);
		}
		int fallbackId = childIds[childIds.length - 1];
		if (fallbackId == -1)
			return null;
		return loader.getDefinition((byte) 84, fallbackId);
	}

	/**
	 * Builds the full object model from mainModelIds, optionally animated. It can be animated by
	 * the per-key frames in keys and by up to two sequences, mainSet and secondarySet, each with a
	 * current and next frame. It returns null when a child redirect gives no child or when any
	 * model file is not ready yet.
	 */
	final Model buildModel(int mainCycle, ConfigKeyTableD[] keys,
			int mainFrame, int mainNextFrame, int magic,
			FrameSetter TextureLoader, LocRouteDef mainSet,
			SequenceLoader SequenceLoader, ConfigLookup varps, int secondaryCycle,
			LocRouteDef secondarySet, int secondaryFrame, int flags,
			DisplayTarget GraphicsToolkit, int secondaryNextFrame) {
		loadCount++;
		// With children, this call is handed over entirely to the child, which builds from its own
		// fields with magic fixed to 229963619.
		if (childIds != null) {
			ObjectDefinition childDef = getChildDefinition(varps, (byte) -32);
			if (childDef == null) {
				return null;
			}
			return childDef.buildModel(mainCycle, keys, mainFrame, mainNextFrame, 229963619,
					TextureLoader, mainSet, SequenceLoader, varps, secondaryCycle,
					secondarySet, secondaryFrame, flags, GraphicsToolkit, secondaryNextFrame);
		}
		int modelFlags = flags;
		if (scaleY != 128) {
			modelFlags |= 0x2;
		}
		if (scaleX != 128) {
			modelFlags |= 0x5;
		}
		boolean animated = (mainSet != null || secondarySet != null);
		boolean faceColours = false;
		boolean translucent = false;
		boolean rootFrame = false;
		boolean vertexNormals = false;
		// In each route's modelRefs entry, the high 16 bits name a frame set and the low 16 bits a
		// slot. For example, 0x00030007 loads frame set 3 and uses slot 7.
		int keyCount = keys != null ? keys.length : 0;
		for (int k = 0; keyCount > k; k++) {
			// Each key's slot is cleared first, so a key without route data stays null and the
			// mask loop below skips it.
			ModelSlots.slotModels[k] = null;
			if (keys[k] != null) {
				LocRouteDef AnimFrameSet = (SequenceLoader.getRoute(
						keys[k].sizeY, (byte) -107));
				if (AnimFrameSet.modelRefs != null) {
					animated = true;
					GridCollision.locRouteDefs[k] = AnimFrameSet;
					int firstFrame = keys[k].originY;
					int secondFrame = keys[k].originX;
					int frame = AnimFrameSet.modelRefs[firstFrame];

					ModelSlots.slotModels[k] = SequenceLoader
							.getFrameSet(frame >>> 16, BitMath.bitAnd(magic,
									-229963545));
					int slot = frame & 65535;
					CachedFileBuffer.table[k] = slot;
					if (ModelSlots.slotModels[k] != null) {
						translucent |= ModelSlots.slotModels[k]
								.modifiesVertices(0, slot);
						faceColours |= ModelSlots.slotModels[k]
								.modifiesAlpha(9675, slot);
						vertexNormals |= ModelSlots.slotModels[k]
								.modifiesColours(slot, (byte) 38);
						rootFrame |= AnimFrameSet.flipped;
					}
					// The secondary frame is used only when the route allows alternate models (or
					// forceSecondaryFrames is set), secondFrame is not -1 and it is in range.
					// Otherwise the key's secondary entries are reset, so data from an earlier
					// call is not reused.
					if (!AnimFrameSet.hasAltModels && !ScriptEnvironment.forceSecondaryFrames
							|| ~secondFrame == 0
							|| AnimFrameSet.modelRefs.length <= secondFrame) {
						FrameTimings.animOffsets[k] = 0;
						AnimSpeeds.animSpeedOverride[k] = 0;
						SecondarySlots.secondarySlotModels[k] = null;
						SecondaryFrames.secondaryFrameIndices[k] = -1;
					} else {
						FrameTimings.animOffsets[k] = (AnimFrameSet.baseIndices[firstFrame]);
						AnimSpeeds.animSpeedOverride[k] = keys[k].flagValue;
						int secondary = (AnimFrameSet.modelRefs[secondFrame]);

						SecondarySlots.secondarySlotModels[k] = SequenceLoader
								.getFrameSet(secondary >>> 16, -124);
						int slotB = secondary & 65535;
						SecondaryFrames.secondaryFrameIndices[k] = slotB;
						if (SecondarySlots.secondarySlotModels[k] != null) {
							translucent |= (SecondarySlots.secondarySlotModels[k]
									.modifiesVertices(magic - 229963619, slotB));
							faceColours |= (SecondarySlots.secondarySlotModels[k]
									.modifiesAlpha(magic - 229953944, slotB));
							vertexNormals |= (SecondarySlots.secondarySlotModels[k]
									.modifiesColours(slotB, (byte) 38));
						}
					}
				}
			}
		}
		if (magic != 229963619)
			minimapStyle = -59;
		int mainSlot = -1;
		int mainNextSlot = -1;
		int mainOffset = 0;
		FrameSet mainModel = null;
		FrameSet mainNextModel = null;
		int secondarySlot = -1;
		int secondaryNextSlot = -1;
		int secondaryOffset = 0;
		FrameSet secondaryModel = null;
		FrameSet secondaryNextModel = null;
		if (animated) {
			if (mainSet != null) {
				// Same packing as the key frames: the high 16 bits pick the frame set and the low
				// 16 bits the slot.
				int mainValue = (mainSet.modelRefs[mainFrame]);
				int mainCacheIndex = mainValue >>> 16;
				mainSlot = mainValue & 65535;
				mainModel = SequenceLoader.getFrameSet(mainCacheIndex, -124);
				if (mainModel != null) {
					translucent |= mainModel.modifiesVertices(0, mainSlot);
					faceColours |= mainModel.modifiesAlpha(9675, mainSlot);
					vertexNormals |= mainModel.modifiesColours(mainSlot, (byte) 38);
					rootFrame |= mainSet.flipped;
				}
				if ((mainSet.hasAltModels || ScriptEnvironment.forceSecondaryFrames)
						&& ~mainNextFrame != 0
						&& mainSet.modelRefs.length > mainNextFrame) {
					mainOffset = mainSet.baseIndices[mainFrame];
					int nextValue = (mainSet.modelRefs[mainNextFrame]);

					int nextCacheIndex = nextValue >>> 16;
					// When both frames come from the same frame set, the already loaded set is
					// reused instead of fetched again.
					if (mainCacheIndex == nextCacheIndex)
						mainNextModel = mainModel;
					else
						mainNextModel = SequenceLoader.getFrameSet(nextCacheIndex,
								magic - 229963738);
					mainNextSlot = (nextValue & 65535);
					if (mainNextModel != null) {
						translucent |= mainNextModel
								.modifiesVertices(0, mainNextSlot);
						faceColours |= mainNextModel.modifiesAlpha(
								magic - 229953944, mainNextSlot);
						vertexNormals |= mainNextModel.modifiesColours(
								mainNextSlot, (byte) 38);
					}
				}
			}
			// Every animated build adds 0x20, whether or not mainSet is present.
			modelFlags |= 0x20;
			if (secondarySet != null) {
				int secondaryValue = secondarySet.modelRefs[secondaryFrame];
				int secondaryCacheIndex = secondaryValue >>> 16;
				secondaryModel = SequenceLoader.getFrameSet(secondaryCacheIndex, -127);
				secondarySlot = secondaryValue & 65535;
				if (secondaryModel != null) {
					translucent |= secondaryModel.modifiesVertices(0, secondarySlot);
					faceColours |= secondaryModel.modifiesAlpha(9675,
							secondarySlot);
					vertexNormals |= secondaryModel.modifiesColours(
							secondarySlot, (byte) 38);
					rootFrame |= secondarySet.flipped;
				}
				if ((secondarySet.hasAltModels || ScriptEnvironment.forceSecondaryFrames)
						&& ~secondaryNextFrame != 0
						&& secondaryNextFrame < secondarySet.modelRefs.length) {
					int nextValue = secondarySet.modelRefs[secondaryNextFrame];
					secondaryOffset = secondarySet.baseIndices[secondaryFrame];
					int nextCacheIndex = nextValue >>> 16;
					secondaryNextSlot = nextValue & 65535;
					if (secondaryCacheIndex == nextCacheIndex)
						secondaryNextModel = secondaryModel;
					else
						secondaryNextModel = SequenceLoader.getFrameSet(nextCacheIndex,
								magic - 229963736);
					if (secondaryNextModel != null) {
						translucent |= secondaryNextModel.modifiesVertices(0,
								secondaryNextSlot);
						faceColours |= secondaryNextModel.modifiesAlpha(9675,
								secondaryNextSlot);
						vertexNormals |= secondaryNextModel.modifiesColours(
								secondaryNextSlot, (byte) 38);
					}
				}
			}
			// Each flag set above is true if any loaded frame set reported the matching change for
			// its slot.
			if (translucent) {
				modelFlags |= 0x80;
			}
			if (faceColours) {
				modelFlags |= 0x100;
			}
			if (rootFrame) {
				modelFlags |= 0x200;
			}
			if (vertexNormals) {
				modelFlags |= 0x400;
			}
		}
		Model model;
		// The cache key is modelKeyBase in the low bits and the toolkit slot in bits 16 and up.
		synchronized (loader.modelCacheA) {
			model = ((Model) loader.modelCacheA.get(
					modelKeyBase | GraphicsToolkit.slotIndex << 16, -70));
		}
		// A cached model is reused only if it already has every requested bit. With modelFlags
		// 0x22 and h() 0x20, 0x22 & 0x20 gives 0x20, not 0x22, so the model is rebuilt with the
		// union of both.
		if (model == null
				|| modelFlags != (modelFlags & model.h())) {
			if (model != null) {
				modelFlags |= model.h();
			}
			int buildFlags = modelFlags;
			boolean incomplete = false;
			synchronized (loader.modelFileStore) {
				for (int idx = 0; idx < mainModelIds.length; idx++) {
					if (mainModelIds[idx] != -1
							&& !(loader.modelFileStore.isEntryReady((byte) 25,
									mainModelIds[idx], 0))) {
						incomplete = true;
					}
				}
			}
			// Returns null before loading anything if any file is not ready, so a later call can
			// retry without a half-built model.
			if (incomplete)
				return null;
			ModelTemplate[] models = new ModelTemplate[mainModelIds.length];
			for (int idx = 0; mainModelIds.length > idx; idx++) {
				if (mainModelIds[idx] != -1) {
					synchronized (loader.modelFileStore) {
						models[idx] = (SoundEffectDecoder.loadEffect(
								loader.modelFileStore,
								mainModelIds[idx], 0, 0));
					}
					if (models[idx] != null) {
						// Templates below version 13 are upgraded before any transform is applied.
						if (models[idx].version < 13) {
							models[idx].upgrade(2, (byte) 93);
						}
						// The opcode 121 offsets are applied per template, before the texture
						// transforms below.
						if (transformTable != null
								&& transformTable[idx] != null) {
							models[idx].translate(
									transformTable[idx][2],
									transformTable[idx][1], 26,
									transformTable[idx][0]);
						}
					}
				}
			}
			DebugFlag DebugFlag = null;
			if (~textureId != 0) {
				DebugFlag = (TextureLoader.getDefinition(15624, textureId));
			}
			if (DebugFlag != null && DebugFlag.transformTable != null) {
				for (int idx = 0; idx < DebugFlag.transformTable.length;
						idx++) {
					if (DebugFlag.transformTable[idx] != null
							&& idx < models.length
							&& models[idx] != null) {
						int offsetX = (DebugFlag.transformTable[idx]
								[0]);
						int offsetY = (DebugFlag.transformTable[idx]
								[1]);
						int offsetZ = (DebugFlag.transformTable[idx]
								[2]);
						// Stored angles are multiplied by 8 and used directly as indices into the
						// sine and cosine tables.
						int pitch = (DebugFlag.transformTable[idx]
								[3]) << 3;
						int yaw = (DebugFlag.transformTable[idx]
								[4]) << 3;
						int roll = (DebugFlag.transformTable[idx]
								[5]) << 3;
						if (modelTransformCache == null) {
							modelTransformCache = (new int[
									(DebugFlag.transformTable.length)][]);
						}
						if (modelTransformCache[idx] == null) {
							// Entries 0-8 hold the rotation, 9-11 the offset and 12-14 the rotated negative offset
							modelTransformCache[idx] = new int[15];
							int[] transform = (modelTransformCache[idx]);
							// With no rotation, the diagonal is set to 32768 and entries 12 to 14
							// are just the negated offset.
							if (pitch == 0 && yaw == 0 && roll == 0) {
								transform[14] = -offsetZ;
								transform[13] = -offsetY;
								transform[8] = 32768;
								transform[4] = 32768;
								transform[0] = 32768;
								transform[12] = -offsetX;
							} else {
								int pitchSin = TrigTables.sine[pitch];
								int pitchCos = TrigTables.cosine[pitch];
								int yawSin = TrigTables.sine[yaw];
								int yawCos = TrigTables.cosine[yaw];
								int rollSin = TrigTables.sine[roll];
								int rollCos = TrigTables.cosine[roll];
								// Every product is rounded by adding 8192 (half of 1 << 14) before
								// shifting right by 14. "- -8192" is the same as "+ 8192".
								int termA = pitchCos * rollSin - -8192 >> 14;
								int termB = 8192 + rollCos * pitchCos >> 14;
								transform[0] = yawSin * rollSin + (termB * yawCos - -8192) >> 14;
								transform[7] = termA * yawSin + (-rollCos * -yawCos + 8192) >> 14;
								transform[5] = -pitchCos;
								transform[3] = 8192 + pitchSin * rollCos >> 14;
								transform[6] = -yawCos * rollSin - -(termB * yawSin) - -8192 >> 14;
								transform[4] = rollSin * pitchSin + 8192 >> 14;
								transform[1] = yawSin * -rollCos - -(termA * yawCos) - -8192 >> 14;
								transform[2] = 8192 + yawCos * pitchSin >> 14;
								transform[8] = pitchSin * yawSin - -8192 >> 14;
								// Entries 12 to 14 apply the rotation to the negated offset, using
								// entries 0, 3 and 6 for x, 1, 4 and 7 for y, and 2, 5 and 8 for
								// z.
								transform[12] = 8192 + -offsetY * transform[3]
										+ transform[0] * -offsetX
										+ transform[6] * -offsetZ >> 14;
								transform[13] = 8192 + transform[1] * -offsetX
										+ transform[4] * -offsetY
										+ -offsetZ * transform[7] >> 14;
								transform[14] = -offsetZ * transform[8]
										+ (transform[5] * -offsetY + transform[2] * -offsetX)
										+ 8192 >> 14;
							}
							transform[9] = offsetX;
							transform[10] = offsetY;
							transform[11] = offsetZ;
						}
						// The rotation and offset are applied to the template on every rebuild,
						// even when the cached 15-entry array already exists.
						if (pitch != 0 || yaw != 0 || roll != 0) {
							models[idx].rotate(yaw, (byte) 0, pitch, roll);
						}
						if (offsetX != 0 || offsetY != 0 || offsetZ != 0) {
							models[idx].translate(offsetZ, offsetY,
									50, offsetX);
						}
					}
				}
			}
			ModelTemplate combined;
			// Several templates are merged into one. A single template is used as it is.
			if (models.length != 1) {
				combined = new ModelTemplate(models, models.length);
			} else {
				combined = models[0];
			}
			// These bits go only into buildFlags for createModel. modelFlags, which is passed to
			// ia, the cache check and copy, does not get them.
			if (recolorFrom != null) {
				buildFlags |= 0x4000;
			}
			if (retextureFrom != null) {
				buildFlags |= 0x8000;
			}
			if (lightAmount != 0) {
				buildFlags |= 0x80000;
			}
			model = GraphicsToolkit.createModel(combined, buildFlags, loader.renderMode,
					64 + lightingBias, 850 + lightingOffset);
			if (recolorFrom != null) {
				for (int idx = 0; recolorFrom.length > idx; idx++) {
					// Where recolorIndices covers idx, the palette colour replaces recolorTo[idx].
					// Past its end, recolorTo is used.
					if (recolorIndices != null
							&& recolorIndices.length > idx) {
						model.UA(recolorFrom[idx], (LandscapeRenderer
								.colorPalette[(recolorIndices[idx]
								& 0xff)]));
					} else {
						model.UA(recolorFrom[idx], recolorTo[idx]);
					}
				}
			}
			if (retextureFrom != null) {
				for (int idx = 0; retextureFrom.length > idx; idx++) {
					model.ka(retextureFrom[idx], retextureTo[idx]);
				}
			}
			if (lightAmount != 0) {
				model.setLighting(lightDirX, lightDirY, lightDirZ,
						lightAmount & 0xff);
			}
			// The model is stored with the pre-build modelFlags, so a later call's h() check sees
			// exactly these bits.
			model.ia(modelFlags);
			synchronized (loader.modelCacheA) {
				loader.modelCacheA.put((GraphicsToolkit.slotIndex << 16
						| modelKeyBase),
						true, model);
			}
		}
		// Animation and scaling below work on what copy returns, not on the model stored in
		// modelCacheA.
		Model animatedModel = model.copy((byte) 4, modelFlags,
				true);
		// A model that is not animated skips the frame steps and also the scaling below, which
		// only runs on the animated path.
		if (!animated)
			return animatedModel;
		int mask = 1;
		// Each key gets its own bit in the mask, so key k uses bit k. A key with no loaded transform gets none.
		for (int k = 0; keyCount > k; k++) {
			if (ModelSlots.slotModels[k] != null) {
				animatedModel
						.applyAnimFrame(
								0,
								(SecondaryFrames.secondaryFrameIndices[k]),
								(CachedFileBuffer.table[k]),
								(modelTransformCache != null
										? modelTransformCache[k] : null),
								(SecondarySlots.secondarySlotModels[k]),
								GridCollision.locRouteDefs[k].flipped,
								(AnimSpeeds.animSpeedOverride[k]) - 1,
								FrameTimings.animOffsets[k], mask,
								(ModelSlots.slotModels[k]),
								(byte) 9);
			}
			mask <<= 1;
		}
		// When both sequences have frames, they are applied together in one call, with the flipped
		// flags ORed. Otherwise only the sequence that has a frame is applied.
		if (mainModel != null && secondaryModel != null) {
			animatedModel
					.drawTexturedPair(
							secondaryModel, -1 + secondaryCycle,
							(mainSet.flagTable), magic
									^ 0xf24b08a7,
							mainSlot, secondaryNextModel,
							secondaryNextSlot, mainModel, secondarySlot,
							mainNextSlot, mainOffset, secondaryOffset, mainCycle - 1,
							mainNextModel,
							(secondarySet.flipped
									| mainSet.flipped));
		} else if (mainModel != null) {
			animatedModel.applyFrames(0, mainNextSlot, false, mainOffset, -1 + mainCycle,
					mainModel, mainNextModel,
					mainSet.flipped, mainSlot);
		} else if (secondaryModel != null) {
			animatedModel.applyFrames(0, secondaryNextSlot, false, secondaryOffset, -1 + secondaryCycle,
					secondaryModel, secondaryNextModel,
					secondarySet.flipped, secondarySlot);
		}
		// Shared static scratch entries are cleared, so the next build cannot pick up this call's
		// frame sets.
		for (int k = 0; k < keyCount; k++) {
			ModelSlots.slotModels[k] = null;
			SecondarySlots.secondarySlotModels[k] = null;
			GridCollision.locRouteDefs[k] = null;
		}
		if (scaleX != 128 || scaleY != 128) {
			animatedModel.l(scaleX, scaleY, scaleX);
		}
		// The model is returned with the caller's original flags, without the bits added during
		// the build.
		animatedModel.ia(flags);
		return animatedModel;
	}

	/**
	 * Simpler build from modelIds, with fixed lighting 64 and 768, no offsets or texture
	 * transforms, and an optional animation overlay. Child redirection works as in buildModel,
	 * with loadFlag forced to 0 for the child. It returns null when there is no child, no
	 * modelIds, or a file not yet ready.
	 */
	final Model buildSimpleModel(ConfigLookup varps,
			int frameIndex, SequenceLoader SequenceLoader,
			int flags, int loadFlag, LocRouteDef AnimFrameSet,
			DisplayTarget GraphicsToolkit, int frameStep, int animationId) {
		modelBuildCount++;
		if (loadFlag != 0)
			paramStrings = null;
		if (childIds != null) {
			ObjectDefinition childDef = getChildDefinition(varps, (byte) -32);
			if (childDef == null) {
				return null;
			}
			return childDef.buildSimpleModel(varps, frameIndex, SequenceLoader,
					flags, 0, AnimFrameSet, GraphicsToolkit, frameStep,
					animationId);
		}
		if (modelIds == null) {
			return null;
		}
		int modelFlags = flags;
		// animationId -1 means no animation, so no extra flags are requested and no overlay is
		// applied.
		if (AnimFrameSet != null && ~animationId != 0) {
			modelFlags |= (AnimFrameSet.computeFlags(67, frameIndex, true,
					animationId));
		}
		Model model;
		synchronized (loader.modelCacheB) {
			model = ((Model) loader.modelCacheB.get(
					modelKeyBase | GraphicsToolkit.slotIndex << 16, -112));
		}
		if (model == null
				|| modelFlags != (modelFlags & model.h())) {
			if (model != null) {
				modelFlags |= model.h();
			}
			int buildFlags = modelFlags;
			boolean incomplete = false;
			synchronized (loader.modelFileStore) {
				// Unlike buildModel, -1 ids are not skipped here; every entry of modelIds is
				// checked and loaded.
				for (int idx = 0; idx < modelIds.length; idx++) {
					if (!(loader.modelFileStore.isEntryReady((byte) 99,
							modelIds[idx], 0))) {
						incomplete = true;
					}
				}
			}
			if (incomplete)
				return null;
			ModelTemplate[] pieces = new ModelTemplate[modelIds.length];
			synchronized (loader.modelFileStore) {
				for (int idx = 0; idx < modelIds.length; idx++) {
					pieces[idx] = (SoundEffectDecoder.loadEffect(
							loader.modelFileStore, modelIds[idx],
							loadFlag, 0));
				}
			}
			for (int idx = 0; idx < modelIds.length; idx++) {
				if (pieces[idx] != null
						&& pieces[idx].version < 13) {
					pieces[idx].upgrade(2, (byte) 72);
				}
			}
			ModelTemplate meshGroup;
			if (pieces.length != 1) {
				meshGroup = new ModelTemplate(pieces, pieces.length);
			} else {
				meshGroup = pieces[0];
			}
			if (recolorFrom != null) {
				buildFlags |= 0x4000;
			}
			if (retextureFrom != null) {
				buildFlags |= 0x8000;
			}
			if (lightAmount != 0) {
				buildFlags |= 0x80000;
			}
			// Fixed values are used here; lightingBias and lightingOffset only affect buildModel.
			model = (GraphicsToolkit.createModel(meshGroup, buildFlags,
					loader.renderMode, 64, 768));
			if (recolorFrom != null) {
				for (int idx = 0; recolorFrom.length > idx; idx++) {
					if (recolorIndices != null
							&& recolorIndices.length > idx) {
						model.UA(recolorFrom[idx], (LandscapeRenderer
								.colorPalette[(recolorIndices[idx]
								& 0xff)]));
					} else {
						model.UA(recolorFrom[idx], recolorTo[idx]);
					}
				}
			}
			if (retextureFrom != null) {
				for (int idx = 0; retextureFrom.length > idx; idx++) {
					model.ka(retextureFrom[idx], retextureTo[idx]);
				}
			}
			if (lightAmount != 0) {
				model.setLighting(lightDirX, lightDirY, lightDirZ,
						0xff & lightAmount);
			}
			model.ia(modelFlags);
			synchronized (loader.modelCacheB) {
				loader.modelCacheB.put((GraphicsToolkit.slotIndex << 16
						| modelKeyBase),
						true, model);
			}
		}
		Model result = model;
		// The overlay is built from the cached model, and the result's flags are then reset to the
		// caller's.
		if (AnimFrameSet != null && ~animationId != 0) {
			result = (AnimFrameSet.buildModelWithOverlay((byte) -120, result,
					frameIndex, frameStep, modelFlags, animationId));
		}
		result.ia(flags);
		return result;
	}

	/**
	 * A definition without children is always ready. One with children is ready when the varp
	 * state picks a non -1 child, or when the fallback slot is not -1; this mirrors
	 * getChildDefinition without loading the child.
	 */
	final boolean isReadyToRender(boolean clearRecolors, ConfigLookup varps) {
		readyCheckCount++;
		if (clearRecolors) {
			recolorFrom = null;
		}
		if (childIds == null) {
			return true;
		}
		int state = -1;
		if (varpIndex != -1) {
			state = varps.getRaw(0, varpIndex);
		} else if (~varpIndex2 != 0) {
			state = varps.getBits(varpIndex2, -100);
		}
		if (state >= 0 && state < -1 + childIds.length
				&& childIds[state] != -1) {
			return true;
		}
		if (childIds[childIds.length - 1] == -1)
			return false;
		return true;
	}

	/**
	 * Looks up an integer node from the opcode 249 table. deflt is returned when there is no table
	 * or no node for the key.
	 */
	final int getParamInt(int key, int deflt, byte b) {
		paramReadCount++;
		if (paramTable == null) {
			return deflt;
		}
		IntegerNode node
				= (IntegerNode) paramTable.get(101, key);
		if (b <= 112)
			resetCaches(false);
		if (node == null) {
			return deflt;
		}
		return node.value;
	}

	/**
	 * Reads opcodes until a 0 byte. The stream must end with that terminator, since the loop has
	 * no other exit.
	 */
	final void decode(int check, StreamBuffer buf) {
		decodeCount++;
		for (;;) {
			int opcode = buf.readUnsignedByte();
			if (opcode == 0) {
				break;
			}
			decodeOpcode(opcode, check ^ 0xffffffc8, buf);
		}
		if (check != -1)
			getParamString(-96, null, false);
	}

	/**
	 * Only resolves animState when check equals ~animState, for example check 0 while animState is
	 * still -1. It then becomes 1 if ImageCache.cacheEntry is the loader's expectedState, else 0.
	 */
	final void refreshState(int check) {
		refreshCount++;
		if (check == ~animState) {
			if (ImageCache.cacheEntry == loader.expectedState)
				animState = 1;
			else
				animState = 0;
		}
		// Ensures buildModel can read mainModelIds.length for definitions that had no opcode 1.
		if (mainModelIds == null) {
			mainModelIds = new int[0];
		}
	}

	/**
	 * Returns true at once for any b of -126 or above. Otherwise it checks this definition's
	 * sequences, or every listed child's sequences, including the fallback slot.
	 */
	final boolean hasAnimation(byte b) {
		checkCount++;
		if (b >= -126) {
			return true;
		}
		if (childIds == null) {
			if (~seqIdA == 0 && seqIdC == -1 && ~seqIdD == 0)
				return false;
			return true;
		}
		for (int i = 0; childIds.length > i; i++) {
			if (~childIds[i] != 0) {
				ObjectDefinition objectdefinition = loader
						.getDefinition((byte) 124, childIds[i]);
				if (~objectdefinition.seqIdA != 0
						|| objectdefinition.seqIdC != -1
						|| ~objectdefinition.seqIdD != 0)
					return true;
			}
		}
		return false;
	}

	/**
	 * Returns true only when all four corners of the tile, each inset by one unit and raised by
	 * radius above the tile level at that corner, are occluded. A tile out of bounds gives false.
	 */
	static final boolean isTileOccluded(int plane, int tileX, int tileY, int radius) {
		if (!TileBounds.isInBounds(plane, tileX, tileY))
			return false;
		// Tile coordinates become scene units: x = tileX << tileShift, so corners lie at x + 1 and
		// x + tileSize - 1.
		int x = tileX << SceneScale.tileShift;
		int y = tileY << SceneScale.tileShift;
		if (!VisibilityCheck.isOccluded(x + 1, SceneRendererArray.renderers[plane]
				.getTileLevel(tileX, tileY) + radius, y + 1))
			return false;
		if (!VisibilityCheck.isOccluded(x + SceneScale.tileSize - 1,
				(SceneRendererArray.renderers[plane].getTileLevel(tileX + 1, tileY))
						+ radius, y + 1))
			return false;
		if (!VisibilityCheck.isOccluded(x + SceneScale.tileSize - 1,
				(SceneRendererArray.renderers[plane].getTileLevel(tileX + 1,
						tileY + 1)) + radius,
				y + SceneScale.tileSize - 1))
			return false;
		if (!VisibilityCheck.isOccluded(x + 1,
				(SceneRendererArray.renderers[plane].getTileLevel(tileX,
						tileY + 1)) + radius,
				(y + SceneScale.tileSize - 1)))
			return false;
		return true;
	}

	/**
	 * Sets the defaults decode starts from: -1 for unset ids and sequences, 128 for both scales,
	 * and five empty paramStrings slots shared by opcodes 30 to 34 and 150 to 154.
	 */
	public ObjectDefinition() {
		isSolid = true;
		paramStrings = new String[5];
		castShadow = true;
		lightingOffset = 0;
		lightingBias = 0;
		hasSolidCollision = false;
		contourId = -1;
		seqIdA = -1;
		mapSceneId = -1;
		seqIdD = -1;
		textureId = -1;
		shadowLevel = (byte) -16;
		sizeOffset = 0;
		contourStrength = -1;
		flatShading = false;
		ambientLevel = (byte) 0;
		lodBias = (byte) -96;
		mapDecor = -1;
		varpIndex2 = -1;
		opacity = 255;
		isClickable = true;
		seqIdB = -1;
		seqIdC = -1;
		groupId = -1;
		scaleX = 128;
		scaleY = 128;
		ignoreClipping = false;
		scaleDepth = -1;
		fadeDistance = -1;
		shadowBias = (byte) 4;
		varpIndex = -1;
		categoryId = -1;
		lightAmount = (byte) 0;
		blocksPathing = true;
		maxZoom = -1;
		fogDensity = 32;
		fogStart = (short) 0;
		animState = -1;
		objectName = "null";
		mapAreaId = -1;
		minimapStyle = 1;
		fogEnd = (short) 0;
	}
}
