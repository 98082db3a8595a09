/**
 * Holds one definition decoded from an opcode stream, plus static client routines that share the
 * class. decode reads opcode bytes until a 0 and hands each one to decodeOpcode, which fills the
 * matching field. It then calls finalizeLabel, which fills altLabel from label when altLabel is
 * missing. updateInterfaceAnimations walks interface definitions by parent id, recursing into
 * containers and advancing animated models. updateCameraAngles stores camera inputs and can aim
 * pitch and yaw at a tile, and resetSession sets session state and sends a login request.
 */
final class CachedModel2  {
	private int[][] bytePairs;
	private int[][] triplesB;
	private int[] shortValues;
	private int[] values18;
	private String[] names19;
	private String altLabel;
	private int[] flags19;
	private HashTable params;
	private int[] flags18;
	static int layoutCount;
	static int decodeCount;
	private int[] ids19;
	private int[] values19;
	private int[] ids18;
	private int[][] triplesA;
	int anchorId = -1;
	private String[] names18;
	private String label;
	private int[] intValues;
	static int parseCount;
	static int finishCount;
	static HashTable cache = new HashTable(512);
	static int cameraUpdates;
	static int sessionCount;
	static int idCounter = 0;

	/**
	 * Only definitions at startIndex or later are processed, and only when their parentId matches
	 * and they are not hidden. Child levels are always scanned from index 0, both in the whole
	 * array and in the component array.
	 */
	static final void updateInterfaceAnimations(int parentId, InterfaceDefinition[] definitions, int startIndex) {
		for (int index = startIndex; index < definitions.length; index++) {
			InterfaceDefinition definition = definitions[index];
			if (definition != null && parentId == definition.parentId && !client.isHidden(definition)) {
				if (definition.type == 0) {
					updateInterfaceAnimations(definition.uid, definitions, 0);
					if (definition.components != null) {
						updateInterfaceAnimations(definition.uid, definition.components, 0);
					}
					InterfaceOpenNode entry = (InterfaceOpenNode) InterfaceState.openInterfaces.get(92, definition.uid);
					if (entry != null) {
						InterfaceTicker.tick(true, entry.childInterfaceId);
					}
				}
				if (definition.type == 6 && definition.animationId != -1) {
					LocRouteDef route = ClientConstants.soundConfig.getRoute(definition.animationId, (byte) 102);
					if (route != null) {
						// The tick adds FrameClock.flags. Each pass of the loop spends one frame's
						// duration from baseIndices and moves to the next frame, so one large step
						// can skip several frames.
						definition.animationTick += FrameClock.flags;
						while (definition.animationTick > route.baseIndices[definition.animationFrame]) {
							definition.animationTick -= route.baseIndices[definition.animationFrame];
							definition.animationFrame++;
							if (route.modelRefs.length <= definition.animationFrame) {
								// Past the last frame, the index steps back by mapIcon. For
								// example, with 4 frames and mapIcon 2, frame 4 becomes 2, so
								// frames 2 and 3 loop. A result outside the range restarts at 0.
								definition.animationFrame -= route.mapIcon;
								if (definition.animationFrame < 0 || route.modelRefs.length <= definition.animationFrame) {
									definition.animationFrame = 0;
								}
							}
							// The next frame is the current frame plus one, wrapped the same way.
							// It is -1 when the wrap lands outside the range.
							definition.nextAnimationFrame = definition.animationFrame - -1;
							if (definition.nextAnimationFrame >= route.modelRefs.length) {
								definition.nextAnimationFrame -= route.mapIcon;
								if (definition.nextAnimationFrame < 0 || route.modelRefs.length <= definition.nextAnimationFrame) {
									definition.nextAnimationFrame = -1;
								}
							}
							Bounds.markLoaded(definition, 0);
						}
					}
				}
			}
		}
		layoutCount++;
	}

	/**
	 * Each opcode reads its own payload. Opcode 8, and any value with no branch here, reads
	 * nothing. Counts are single unsigned bytes, so each list holds at most 255 entries. A
	 * repeated list opcode replaces the earlier array.
	 */
	private final void decodeOpcode(int opcode, StreamBuffer buffer, int layer) {
		if (opcode == 1) {
			label = buffer.readGJString((byte) 102);
		} else if (opcode != 2) {
			if (opcode == 3) {
				int count = buffer.readUnsignedByte();
				triplesA = new int[count][3];
				for (int index = 0; index < count; index++) {
					triplesA[index][0] = buffer.readUnsignedShort();
					triplesA[index][1] = buffer.readInt();
					triplesA[index][2] = buffer.readInt();
				}
			} else if (opcode == 4) {
				int count = buffer.readUnsignedByte();
				triplesB = new int[count][3];
				for (int index = 0; count > index; index++) {
					triplesB[index][0] = buffer.readUnsignedShort();
					triplesB[index][1] = buffer.readInt();
					triplesB[index][2] = buffer.readInt();
				}
			} else if (opcode != 5) {
				if (opcode == 6) {
					buffer.readUnsignedByte();
				} else if (opcode == 7) {
					buffer.readUnsignedByte();
				} else if (opcode != 8) {
					if (opcode != 9) {
						if (opcode == 10) {
							int count = buffer.readUnsignedByte();
							intValues = new int[count];
							for (int index = 0; count > index; index++) {
								intValues[index] = buffer.readInt();
							}
						} else if (opcode == 12) {
							buffer.readInt();
						} else if (opcode != 13) {
							if (opcode != 14) {
								if (opcode == 15) {
									buffer.readUnsignedShort();
								} else if (opcode == 17) {
									anchorId = buffer.readUnsignedShort();
								} else if (opcode != 18) {
									if (opcode == 19) {
										int count = buffer.readUnsignedByte();
										ids19 = new int[count];
										names19 = new String[count];
										flags19 = new int[count];
										values19 = new int[count];
										for (int index = 0; count > index; index++) {
											ids19[index] = buffer.readInt();
											values19[index] = buffer.readInt();
											flags19[index] = buffer.readInt();
											names19[index] = buffer.readString();
										}
									} else if (opcode == 249) {
										int count = buffer.readUnsignedByte();
										// params is created only once, so repeated 249 blocks add
										// to the same table. Its capacity comes from the first
										// block's count.
										if (params == null) {
											int capacity = OpcodeTable47.capacityFor((byte) -127, count);
											params = new HashTable(capacity);
										}
										for (int index = 0; count > index; index++) {
											// A type byte of 1 marks a string value and any other
											// value marks an int. The key is a 3-byte medium.
											int isText = buffer.readUnsignedByte() == 1 ? 1 : 0;
											int key = buffer.readMedium(120);
											LinkedNode node;
											if (isText != 0) {
												node = new StringNode(buffer.readString());
											} else {
												node = new IntegerNode(buffer.readInt());
											}
											params.put(key, -10, node);
										}
									}
								} else {
									int count = buffer.readUnsignedByte();
									names18 = new String[count];
									flags18 = new int[count];
									values18 = new int[count];
									ids18 = new int[count];
									for (int index = 0; index < count; index++) {
										ids18[index] = buffer.readInt();
										values18[index] = buffer.readInt();
										flags18[index] = buffer.readInt();
										names18[index] = buffer.readString();
									}
								}
							} else {
								int count = buffer.readUnsignedByte();
								bytePairs = new int[count][2];
								for (int index = 0; index < count; index++) {
									bytePairs[index][0] = buffer.readUnsignedByte();
									bytePairs[index][1] = buffer.readUnsignedByte();
								}
							}
						} else {
							int count = buffer.readUnsignedByte();
							shortValues = new int[count];
							for (int index = 0; count > index; index++) {
								shortValues[index] = buffer.readUnsignedShort();
							}
						}
					} else {
						buffer.readUnsignedByte();
					}
				}
			} else {
				buffer.readUnsignedShort();
			}
		} else {
			altLabel = buffer.readGJString((byte) 75);
		}
		if (layer == 0) {
			parseCount++;
		}
	}

	/**
	 * Reads opcodes until the terminating 0. For every kind except 5, the label fallback runs
	 * before returning, so altLabel is set whenever label was.
	 */
	final void decode(int kind, StreamBuffer buffer) {
		for (; ; ) {
			int opcode = buffer.readUnsignedByte();
			if (opcode == 0) {
				decodeCount++;
				if (kind != 5) {
					finalizeLabel(false);
				}
				return;
			}
            decodeOpcode(opcode, buffer, 0);
		}
	}

	static final void updateCameraAngles(int zoom, int rotation, int tileY, int pitchValue, int heightOffset, int seed) {
		CameraZoom.zoom = zoom;
		StatusIndex.pitch = pitchValue;
		CameraHeight.heightOffset = heightOffset;
		cameraUpdates++;
		CameraTile.tileY = tileY;
		CameraRotation.rotation = rotation;
		// Only a zoom of 100 or more re-aims the camera at the target. Smaller values just store
		// the inputs and reset the frame counter.
		if (CameraZoom.zoom >= 100) {
			// The two tile values become world coordinates of the tile's centre, at 512 units per
			// tile plus 256. For example, tile 10 gives 5376.
			int worldX = CameraRotation.rotation * 512 - -256;
			int worldZ = CameraTile.tileY * 512 + 256;
			int targetHeight = NamedQueueEntry.getHeightAt(worldX, -1, LogicalViewport.clientZ, worldZ) - CameraHeight.heightOffset;
			int deltaX = worldX + -CameraXState.cameraX;
			// The target height is the ground height at that point minus heightOffset, measured
			// relative to the current camera y.
			int deltaY = -LocationData.cameraY + targetHeight;
			int deltaZ = worldZ - CameraZState.cameraZ;
			// 2607.59 times 2π is about 16384, so a full turn spans 16384 units and the 0x3fff
			// mask wraps each angle into 0 to 16383. Pitch is then clamped to the range 1024 to
			// 3072.
			GameInputStream.cameraPitch = (int) (2607.5945876176133 * Math.atan2(deltaY, (int) Math.sqrt(deltaX * deltaX + deltaZ * deltaZ))) & 0x3fff;
			CameraYaw.yaw = (int) (-2607.5945876176133 * Math.atan2(deltaX, deltaZ)) & 0x3fff;
			MapBaseX.roll = 0;
			if (GameInputStream.cameraPitch < 1024) {
				GameInputStream.cameraPitch = 1024;
			}
			if (GameInputStream.cameraPitch > 3072) {
				GameInputStream.cameraPitch = 3072;
			}
		}
		CameraState.frameCounter = 2;
		int ignored = -22 / ((seed - 76) / 35);
	}

	static final void resetSession(String name, String value, int guard) {
		DepthFormatHolder.state = 1;
		if (guard != 6673) {
			cache = null;
		}
		AppletState.selection = -1;
		sessionCount++;
		LoginRequest.send(-1, value, name, false);
	}

	public CachedModel2() {
	}

	public static void clearCache(boolean recurse) {
		cache = null;
		if (recurse) {
			clearCache(false);
		}
	}

	/**
	 * Passing true skips only the finishCount increment. The fallback from label happens either
	 * way.
	 */
	final void finalizeLabel(boolean counted) {
		if (altLabel == null) {
			altLabel = label;
		}
		if (!counted) {
			finishCount++;
		}
	}
}
