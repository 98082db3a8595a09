/**
 * Turns decoded map data into per-plane terrain meshes for a grid of sizeX by sizeY tiles.
 * applyTileData decodes whole 64x64 regions and decodeRotatedChunk decodes single 8x8 chunks
 * placed with a rotation; both feed decodeTileOpcodes, which reads each tile's opcode stream into
 * the per-plane height, overlay, shape, rotation and floor arrays. shadeTerrain creates one
 * terrain renderer per plane in SceneRendererArray from those heights. computeShading averages
 * floor colours around each tile and passes each plane to buildTileFaces or buildTileGeometry,
 * which fill the renderer shadeTerrain stored; the plane's tile arrays are then released.
 * shadeOverlayEdges hands per-corner blend results to buildTileFaces through static arrays on
 * other classes, so it must run one tile at a time.
 */
class TerrainBuilder {
	private final void decodeTileOpcodes(int plane, int y, StreamBuffer buffer,
			int offsetY, int x, int minX, int worldY, int worldX,
			int rotation, boolean skip, int offsetX) {
		opcodeCount++;
		// A rotated chunk's height belongs on a different corner of the vertex grid. Rotation 1
		// writes it to (x, y+1), rotation 2 to (x+1, y+1) and rotation 3 to (x+1, y). For rotation
		// 0 the caller's offsets are kept; every caller passes 0 or values computed by this same
		// rule.
		if (rotation == 1)
			offsetY = 1;
		else if (rotation == 2) {
			offsetY = 1;
			offsetX = 1;
		} else if (rotation == 3)
			offsetX = 1;
		// minX is the lower X bound, and every caller passes 0. A tile outside the grid still has
		// its opcodes consumed in the else branch, so the buffer stays aligned for the next tile.
		if (minX <= x && x < sizeX && y >= 0 && y < sizeY) {
			// Clears the tile's flags before decoding so that opcodes 50 to 81 set them fresh.
			// This is not done in low-memory mode or for skip tiles.
			if (!lowMemory && !skip)
				TileSettings.tileFlags[plane][x][y] = (byte) 0;
			// Each byte is one opcode. Opcodes 0 and 1 end the tile, 2 to 49 carry one extra
			// overlay byte, 50 to 81 set flags, and 82 to 255 set the floor. Opcodes read before
			// the terminator therefore apply to the same tile.
			for (;;) {
				int opcode = buffer.readUnsignedByte();
				if (opcode == 0) {
					// no explicit height: generate one, or stack on the plane below
					if (lowMemory)
						heights[0][offsetX + x][y + offsetY] = 0;
					else if (plane == 0)
						heights[0][offsetX + x][offsetY + y] = (-HeightClipData
								.calculateHeight(2883872, worldY + 556238,
										worldX + 932731)
								* 8 << 2);
					else
						heights[plane][x + offsetX][offsetY + y] = (heights[plane - 1][offsetX
								+ x][offsetY + y] - 960);
					// Heights are written even when skip is true. decodeRotatedChunk depends on
					// this to pick up edge heights from the tile beyond the chunk.
					break;
				}
				if (opcode == 1) {
					int height = buffer.readUnsignedByte();
					// In low-memory mode every plane writes into plane 0, negated like
					// plane 0.
					if (lowMemory)
						heights[0][offsetX + x][y + offsetY] = -height * 8 << 2;
					else {
						// A stored 1 is treated like 0, so both give no offset from plane 0 or
						// from the plane below. For example, height 5 on plane 0 gives -5 * 8 << 2
						// = -160, and on plane 1 above that it gives -160 - 160 = -320.
						if (height == 1)
							height = 0;
						if (plane == 0)
							heights[0][offsetX + x][y + offsetY] = -height * 8 << 2;
						else
							heights[plane][offsetX + x][y + offsetY] = (heights[plane - 1][offsetX
									+ x][y + offsetY] - (height * 8 << 2));
					}
					break;
				}
				// Overlay opcodes: the next byte is the overlay id, which is 0 for none and
				// otherwise an index plus 1 into definitions. (opcode - 2) / 4 gives the shape, 0
				// to 11; for example opcode 9 gives 7 / 4 = 1. The chunk rotation is added into
				// the stored tile rotation.
				if (opcode <= 49) {
					if (!skip) {
						overlayIds[plane][x][y] = buffer.readByte(false);
						shapes[plane][x][y] = (byte) ((opcode - 2) / 4);
						rotations[plane][x][y] = (byte) (BitMath.packIndex(3,
								rotation + opcode - 2));
					} else
						buffer.readUnsignedByte();
				} else if (opcode <= 81) {
					if (!lowMemory && !skip)
						TileSettings.tileFlags[plane][x][y] = (byte) (opcode - 49);
				} else if (!skip)
					floorIds[plane][x][y] = (byte) (opcode - 81);
			}
		} else {
			// Skips an off-grid tile and reads exactly the extra bytes the main loop would have
			// read: one height byte after opcode 1 and one overlay byte after 2 to 49. Flag and
			// floor opcodes carry no data.
			for (;;) {
				int opcode = buffer.readUnsignedByte();
				if (opcode == 0)
					break;
				if (opcode == 1) {
					buffer.readUnsignedByte();
					break;
				}
				if (opcode <= 49)
					buffer.readUnsignedByte();
			}
		}
	}

	/**
	 * Decodes a full 64x64 region whose south-west tile is at baseX, baseY. offsetX and offsetY
	 * are added to give the world coordinates that the generated heights depend on. datas needs
	 * four entries whenever lowMemory is false.
	 */
	final void applyTileData(StreamBuffer buffer, int baseY, int offsetY,
			int guard, int baseX, HeightClipData[] datas, int offsetX) {
		if (guard <= -38) {
			tileCount++;
			// Marks flag 45 on every in-grid tile of the region in all four planes' clip data. The
			// loop runs four times regardless of planeCount.
			if (!lowMemory) {
				for (int plane = 0; plane < 4; plane++) {
					HeightClipData data = datas[plane];
					for (int dx = 0; dx < 64; dx++) {
						for (int dy = 0; dy < 64; dy++) {
							int x = baseX + dx;
							int y = baseY + dy;
							if (x >= 0 && x < sizeX && y >= 0
									&& y < sizeY)
								data.markFlag(y, x, 45);
						}
					}
				}
			}
			int worldX = offsetX + baseX;
			int worldY = offsetY + baseY;
			// The stream is laid out plane by plane, then by x column, then by y within the
			// column, so this loop order must match it exactly. Tiles are placed unrotated with no
			// offsets and are never skipped.
			for (int plane = 0; plane < planeCount; plane++) {
				for (int dx = 0; dx < 64; dx++) {
					for (int dy = 0; dy < 64; dy++)
						decodeTileOpcodes(plane, dy + baseY, buffer, 0,
								baseX + dx, 0, worldY + dy, worldX + dx, 0,
								false, 0);
				}
			}
		}
	}

	/**
	 * Works out which neighbouring overlays spread onto each of the tile's eight edge points:
	 * slots 0, 2, 4 and 6 are the SW, SE, NE and NW corners and the odd slots are edge midpoints,
	 * as in xOffsets and yOffsets. Results go into the per-slot static arrays (overlay colour,
	 * transformed id, texture, shade, priority level and a bitmask of contributors). blocked gets
	 * a value for each side: 0 south, 1 east, 2 north, 3 west. The caller must reset levels and
	 * shadeValues first.
	 */
	private final void shadeOverlayEdges(int y, boolean[] blocked,
			byte[][] rotationPlane, int shape, byte[][] overlayPlane,
			OverlayDefinition entry, int tilesX, UnderlayDefinition floor,
			DisplayTarget osa, int x, int tilesY, int rotation,
			byte edgeFlags, byte[][] shapePlane) {
		shapeCount++;
		// ownBlocked is the tile's own side table; blended overlays use the slope table and others
		// the flat table. A side is only copied into blocked when the own table leaves it false
		// after the own rotation is applied.
		boolean[] ownBlocked = ((entry != null && entry.blended)
				? CursorRegistry.slopeBlocked[shape] : FlatTables.flatBlocked[shape]);
		// Diagonal neighbours come first, and each writes a single corner slot without a priority
		// test. The SW neighbour writes slot 0 with bit 256, SE slot 2 with 512, NW slot 6 with 64
		// and NE slot 4 with 128.
		if (y > 0) {
			if (x > 0) {
				int overlayIndex = overlayPlane[x - 1][y - 1] & 0xff;
				if (overlayIndex > 0) {
					// With the edgeFlags of 26 passed by buildTileFaces, this evaluates 26 ^ 0x1e
					// = 4, the same first argument the other lookups pass.
					OverlayDefinition backOver = definitions
							.getDefinition(edgeFlags ^ 0x1e, overlayIndex - 1);
					if (backOver.overlayId != -1 && backOver.blended) {
						byte neighbourShape = shapePlane[x - 1][y - 1];
						// Picks the point of the neighbour's own shape that touches this corner:
						// the neighbour's NE point (4), shifted by twice its rotation and wrapped
						// to 0 to 7. For example, a neighbour with rotation 1 gives (2 + 4) & 7 =
						// 6.
						int corner = (rotationPlane[x - 1][y - 1] * 2 + 4 & 7);
						int transformedId = SceneTileGrid.resolveTransformedId(false, osa,
								backOver);
						// blendMask says whether the neighbour's shape covers that point. Only
						// then does its overlay claim the slot.
						if (InterfaceRedrawFlags.blendMask[neighbourShape][corner]) {
							TileBoundsX.tileIds[0] = backOver.overlayId;
							ActionQueues.colorIds[0] = transformedId;
							SpanBuffer.textureIds[0] = (osa.isHardware() ? backOver.colorHigh
									: backOver.colorLow);
							IntBufferHolder.shadeIndices[0] = backOver.shadeLevel;
							SpanLevels.levels[0] = backOver.priority;
							ObjectDefinitionLoader2.shadeValues[0] = 256;
						}
					}
				}
			}
			if (x < tilesX - 1) {
				int overlayIndex = overlayPlane[x + 1][y - 1] & 0xff;
				if (overlayIndex > 0) {
					OverlayDefinition backOver = definitions.getDefinition(4,
							overlayIndex - 1);
					if (backOver.overlayId != -1 && backOver.blended) {
						byte neighbourShape = shapePlane[x + 1][y - 1];
						int corner = (rotationPlane[x + 1][y - 1] * 2 + 6 & 7);
						int transformedId = SceneTileGrid.resolveTransformedId(false, osa,
								backOver);
						if (InterfaceRedrawFlags.blendMask[neighbourShape][corner]) {
							TileBoundsX.tileIds[2] = backOver.overlayId;
							ActionQueues.colorIds[2] = transformedId;
							SpanBuffer.textureIds[2] = (osa.isHardware() ? backOver.colorHigh
									: backOver.colorLow);
							IntBufferHolder.shadeIndices[2] = backOver.shadeLevel;
							SpanLevels.levels[2] = backOver.priority;
							ObjectDefinitionLoader2.shadeValues[2] = 512;
						}
					}
				}
			}
		}
		if (y < tilesY - 1) {
			if (x > 0) {
				int overlayIndex = overlayPlane[x - 1][y + 1] & 0xff;
				if (overlayIndex > 0) {
					OverlayDefinition backOver = definitions.getDefinition(4,
							overlayIndex - 1);
					if (backOver.overlayId != -1 && backOver.blended) {
						byte neighbourShape = shapePlane[x - 1][y + 1];
						int corner = (rotationPlane[x - 1][y + 1] * 2 + 2 & 7);
						int transformedId = SceneTileGrid.resolveTransformedId(false, osa,
								backOver);
						if (InterfaceRedrawFlags.blendMask[neighbourShape][corner]) {
							TileBoundsX.tileIds[6] = backOver.overlayId;
							ActionQueues.colorIds[6] = transformedId;
							SpanBuffer.textureIds[6] = (osa.isHardware() ? backOver.colorHigh
									: backOver.colorLow);
							IntBufferHolder.shadeIndices[6] = backOver.shadeLevel;
							SpanLevels.levels[6] = backOver.priority;
							ObjectDefinitionLoader2.shadeValues[6] = 64;
						}
					}
				}
			}
			if (x < tilesX - 1) {
				int overlayIndex = overlayPlane[x + 1][y + 1] & 0xff;
				if (overlayIndex > 0) {
					OverlayDefinition backOver = definitions.getDefinition(4,
							overlayIndex - 1);
					if (backOver.overlayId != -1 && backOver.blended) {
						byte neighbourShape = shapePlane[x + 1][y + 1];
						int corner = (rotationPlane[x + 1][y + 1] * 2 & 7);
						int transformedId = SceneTileGrid.resolveTransformedId(false, osa,
								backOver);
						if (InterfaceRedrawFlags.blendMask[neighbourShape][corner]) {
							TileBoundsX.tileIds[4] = backOver.overlayId;
							ActionQueues.colorIds[4] = transformedId;
							SpanBuffer.textureIds[4] = (osa.isHardware() ? backOver.colorHigh
									: backOver.colorLow);
							IntBufferHolder.shadeIndices[4] = backOver.shadeLevel;
							SpanLevels.levels[4] = backOver.priority;
							ObjectDefinitionLoader2.shadeValues[4] = 128;
						}
					}
				}
			}
		}
		// The south neighbour affects slots 2, 1 and 0. A flat overlay only sets blocked[0]. A
		// blended one claims each slot whose priority is at or below its own: equal priority ORs
		// bit 32 into the mask, and higher priority replaces the mask with 32.
		if (y > 0) {
			int overlayIndex = overlayPlane[x][y - 1] & 0xff;
			if (overlayIndex > 0) {
				OverlayDefinition backOver = definitions.getDefinition(4, overlayIndex - 1);
				if (backOver.overlayId != -1) {
					byte neighbourShape = shapePlane[x][y - 1];
					byte neighbourRotation = rotationPlane[x][y - 1];
					if (!backOver.blended) {
						if (!ownBlocked[rotation & 0x3])
							blocked[0] = (FlatTables.flatBlocked[neighbourShape][BitMath
									.packIndex(3, neighbourRotation + 2)]);
					} else {
						int slot = 2;
						// Starts at the neighbour's NE point (4) plus twice its rotation, and
						// walks forward while slot walks backward. Both are wrapped with & 7 at
						// the top of each step, so slot 2 - 2 = 0 and corner 4 + 2 stay in range.
						int corner = 4 + neighbourRotation * 2;
						int transformedId = SceneTileGrid.resolveTransformedId(false, osa,
								backOver);
						for (int step = 0; step < 3; step++) {
							slot &= 0x7;
							corner &= 0x7;
							if (InterfaceRedrawFlags.blendMask[neighbourShape][corner]
									&& SpanLevels.levels[slot] <= backOver.priority) {
								TileBoundsX.tileIds[slot] = backOver.overlayId;
								ActionQueues.colorIds[slot] = transformedId;
								SpanBuffer.textureIds[slot] = (osa.isHardware() ? backOver.colorHigh
										: backOver.colorLow);
								IntBufferHolder.shadeIndices[slot] = (backOver.shadeLevel);
								if (SpanLevels.levels[slot] == backOver.priority)
									ObjectDefinitionLoader2.shadeValues[slot] = (BitUtil
											.withFlag(
													ObjectDefinitionLoader2.shadeValues[slot],
													32));
								else
									ObjectDefinitionLoader2.shadeValues[slot] = 32;
								SpanLevels.levels[slot] = (backOver.priority);
							}
							slot--;
							corner++;
						}
						if (!ownBlocked[rotation & 0x3])
							blocked[0] = (CursorRegistry.slopeBlocked[neighbourShape][BitMath
									.packIndex(neighbourRotation + 2, 3)]);
					}
				}
			}
		}
		// The north neighbour works the same way on slots 4, 5 and 6 with bit 16, starting from
		// its SE point (2) and walking its corners backward. It sets blocked[2].
		if (y < tilesY - 1) {
			int overlayIndex = overlayPlane[x][y + 1] & 0xff;
			if (overlayIndex > 0) {
				OverlayDefinition backOver = definitions.getDefinition(4, overlayIndex - 1);
				if (backOver.overlayId != -1) {
					byte neighbourShape = shapePlane[x][y + 1];
					byte neighbourRotation = rotationPlane[x][y + 1];
					if (backOver.blended) {
						int slot = 4;
						int corner = neighbourRotation * 2 + 2;
						int transformedId = SceneTileGrid.resolveTransformedId(false, osa,
								backOver);
						for (int step = 0; step < 3; step++) {
							slot &= 0x7;
							corner &= 0x7;
							if (InterfaceRedrawFlags.blendMask[neighbourShape][corner]
									&& backOver.priority >= SpanLevels.levels[slot]) {
								TileBoundsX.tileIds[slot] = backOver.overlayId;
								ActionQueues.colorIds[slot] = transformedId;
								SpanBuffer.textureIds[slot] = (osa.isHardware() ? backOver.colorHigh
										: backOver.colorLow);
								IntBufferHolder.shadeIndices[slot] = (backOver.shadeLevel);
								if (backOver.priority != SpanLevels.levels[slot])
									ObjectDefinitionLoader2.shadeValues[slot] = (16);
								else
									ObjectDefinitionLoader2.shadeValues[slot] = (BitUtil
											.withFlag(
													ObjectDefinitionLoader2.shadeValues[slot],
													16));
								SpanLevels.levels[slot] = (backOver.priority);
							}
							slot++;
							corner--;
						}
						if (!ownBlocked[2 + rotation & 0x3])
							blocked[2] = (CursorRegistry.slopeBlocked[neighbourShape][BitMath
									.packIndex(3, neighbourRotation)]);
					} else if (!ownBlocked[3 & rotation + 2])
						blocked[2] = (FlatTables.flatBlocked[neighbourShape][BitMath
								.packIndex(neighbourRotation, 3)]);
				}
			}
		}
		// The west neighbour covers slots 6, 7 and 0 with bit 8. slot reaches 8 on the last step
		// and & 7 wraps it to 0. It sets blocked[3].
		if (x > 0) {
			int overlayIndex = overlayPlane[x - 1][y] & 0xff;
			if (overlayIndex > 0) {
				OverlayDefinition backOver = definitions.getDefinition(4, overlayIndex - 1);
				if (backOver.overlayId != -1) {
					byte neighbourShape = shapePlane[x - 1][y];
					byte neighbourRotation = rotationPlane[x - 1][y];
					if (backOver.blended) {
						int slot = 6;
						int corner = 2 * neighbourRotation + 4;
						int transformedId = SceneTileGrid.resolveTransformedId(false, osa,
								backOver);
						for (int step = 0; step < 3; step++) {
							corner &= 0x7;
							slot &= 0x7;
							if (InterfaceRedrawFlags.blendMask[neighbourShape][corner]
									&& SpanLevels.levels[slot] <= (backOver.priority)) {
								TileBoundsX.tileIds[slot] = backOver.overlayId;
								ActionQueues.colorIds[slot] = transformedId;
								SpanBuffer.textureIds[slot] = (osa.isHardware() ? backOver.colorHigh
										: backOver.colorLow);
								IntBufferHolder.shadeIndices[slot] = (backOver.shadeLevel);
								if ((SpanLevels.levels[slot] != (backOver.priority)))
									ObjectDefinitionLoader2.shadeValues[slot] = (8);
								else
									ObjectDefinitionLoader2.shadeValues[slot] = (BitUtil
											.withFlag(ObjectDefinitionLoader2.shadeValues[slot],
													8));
								SpanLevels.levels[slot] = (backOver.priority);
							}
							slot++;
							corner--;
						}
						if (!ownBlocked[(3 + rotation & 0x3)])
							blocked[3] = (CursorRegistry.slopeBlocked[neighbourShape][BitMath
									.packIndex(neighbourRotation + 1, 3)]);
					} else if (!ownBlocked[rotation + 3 & 0x3])
						blocked[3] = (FlatTables.flatBlocked[neighbourShape][BitMath
								.packIndex(neighbourRotation + 1, 3)]);
				}
			}
		}
		// The east neighbour covers slots 4, 3 and 2 with bit 4 and sets blocked[1]. Like the SW
		// diagonal, its lookup argument is edgeFlags ^ 0x1e.
		if (x < tilesX - 1) {
			int overlayIndex = overlayPlane[x + 1][y] & 0xff;
			if (overlayIndex > 0) {
				OverlayDefinition backOver = definitions
						.getDefinition(edgeFlags ^ 0x1e, overlayIndex - 1);
				if (backOver.overlayId != -1) {
					byte neighbourShape = shapePlane[x + 1][y];
					byte neighbourRotation = rotationPlane[x + 1][y];
					if (!backOver.blended) {
						if (!ownBlocked[(1 + rotation & 0x3)])
							blocked[1] = (FlatTables.flatBlocked[neighbourShape][BitMath
									.packIndex(3, neighbourRotation + 3)]);
					} else {
						int slot = 4;
						int corner = neighbourRotation * 2 + 6;
						int transformedId = SceneTileGrid.resolveTransformedId(false, osa,
								backOver);
						for (int step = 0; step < 3; step++) {
							slot &= 0x7;
							corner &= 0x7;
							if (InterfaceRedrawFlags.blendMask[neighbourShape][corner]
									&& SpanLevels.levels[slot] <= backOver.priority) {
								TileBoundsX.tileIds[slot] = backOver.overlayId;
								ActionQueues.colorIds[slot] = transformedId;
								SpanBuffer.textureIds[slot] = (osa.isHardware() ? backOver.colorHigh
										: backOver.colorLow);
								IntBufferHolder.shadeIndices[slot] = (backOver.shadeLevel);
								if (SpanLevels.levels[slot] == backOver.priority)
									ObjectDefinitionLoader2.shadeValues[slot] = (BitUtil
											.withFlag(
													ObjectDefinitionLoader2.shadeValues[slot],
													4));
								else
									ObjectDefinitionLoader2.shadeValues[slot] = 4;
								SpanLevels.levels[slot] = (backOver.priority);
							}
							corner++;
							slot--;
						}
						if (!ownBlocked[rotation + 1 & 0x3])
							blocked[1] = CursorRegistry.slopeBlocked[neighbourShape][BitMath
									.packIndex(3, neighbourRotation + 3)];
					}
				}
			}
		}
		if (edgeFlags != 26)
			this.shadeOverlayEdges(-43, null, null, -63, null, null, 23,
					null, null, 109, 52, -109, (byte) -38, null);
		// The tile's own blended overlay runs last and marks bit 2. corner is a point in the
		// shape's unrotated frame and slot is where that point lands after rotation. For example,
		// rotation 1 maps corner 0 to (0 - 2) & 7 = 6.
		if (entry != null) {
			int transformedId = SceneTileGrid.resolveTransformedId(false, osa, entry);
			if (entry.blended) {
				for (int corner = 0; corner < 8; corner++) {
					int slot = corner - rotation * 2 & 0x7;
					if (InterfaceRedrawFlags.blendMask[shape][corner]
							&& SpanLevels.levels[slot] <= entry.priority) {
						TileBoundsX.tileIds[slot] = entry.overlayId;
						ActionQueues.colorIds[slot] = transformedId;
						SpanBuffer.textureIds[slot] = (osa.isHardware() ? entry.colorHigh
								: entry.colorLow);
						IntBufferHolder.shadeIndices[slot] = (entry.shadeLevel);
						if (entry.priority != SpanLevels.levels[slot])
							ObjectDefinitionLoader2.shadeValues[slot] = 2;
						else
							ObjectDefinitionLoader2.shadeValues[slot] = (BitUtil
									.withFlag(ObjectDefinitionLoader2.shadeValues[slot],
											2));
						SpanLevels.levels[slot] = (entry.priority);
					}
				}
			}
		}
	}

	/**
	 * Builds the non-smooth terrain. For each visible tile it makes flat colour, shade, texture
	 * and id lists, overlay entries first and then underlay entries. It rotates the 13 tile
	 * points, samples height differences against the upper and lower renderers, and passes all of
	 * it to ground.fillBuffers. is holds the averaged floor colour of each tile from
	 * computeShading.
	 */
	private final void buildTileGeometry(DisplayTarget loa, int plane,
			byte guard, SceneRenderer upper, SceneRenderer lower, int[][] is,
			SceneRenderer ground) {
		for (int x = 0; x < sizeX; x++) {
			for (int y = 0; y < sizeY; y++) {
				// lastRegion of -1 means no region filter. Otherwise MapDataLoader.isTileClear
				// decides whether the tile is built.
				if (RegionFilter.lastRegion == -1
						|| MapDataLoader.isTileClear(plane, x, y, RegionFilter.lastRegion, -16623)) {
					byte terrain = shapes[plane][x][y];
					byte terrainRotation = rotations[plane][x][y];
					int overlayIndex = overlayIds[plane][x][y] & 0xff;
					int floorIndex = floorIds[plane][x][y] & 0xff;
					OverlayDefinition terraintype = (overlayIndex != 0
							? definitions.getDefinition(4, overlayIndex - 1)
							: null);
					UnderlayDefinition type = (floorIndex == 0 ? null
							: overlayCache.loadEntry(floorIndex - 1, 1));
					int underlaySize = 0;
					int overlaySize = 0;
					// Face counts come from per-shape tables. A shape-0 tile with no overlay takes
					// its underlay count from removalCounts[0]. Other shapes use removalCounts for
					// the overlay part and overlayCounts for the underlay part, and a missing
					// definition counts as 0.
					if (terrain == 0) {
						if (terraintype == null) {
							if (type != null)
								underlaySize = (LocRemover.removalCounts[terrain]);
						} else
							overlaySize = (LocRemover.removalCounts[terrain]);
					} else {
						overlaySize = (terraintype != null
								? LocRemover.removalCounts[terrain] : 0);
						underlaySize = (type == null
								? 0 : ObjectDefinitionLoader2.overlayCounts[terrain]);
					}
					int geometrySize = overlaySize + underlaySize;
					int sourceOffset = 0;
					if (geometrySize != 0) {
						int[] geometryVertexTexture = new int[geometrySize];
						int[] geometryVertexIds = new int[geometrySize];
						int[] geometryVertexColor = new int[geometrySize];
						int[] geometryVertexShade = new int[geometrySize];
						int geometryVertexSize = 0;
						// The overlay colours are used only if the overlay has at least one of
						// overlayId, underlayId or colorHigh set. Otherwise its slots get texture
						// -1 and keep colour 0.
						if (terraintype != null
								&& (terraintype.overlayId != -1
								|| terraintype.underlayId != -1 || (terraintype.colorHigh != -1))) {
							int colour = (loa.isHardware() ? (terraintype.colorHigh)
									: (terraintype.colorLow));
							if (RenderFlags.disableTextures)
								colour = -1;
							for (int n = 0; overlaySize > n; n++) {
								geometryVertexColor[sourceOffset] = colour;
								geometryVertexShade[sourceOffset] = (terraintype.shadeLevel);
								if ((terraintype.overlayId == -1))
									geometryVertexTexture[sourceOffset] = -1;
								else
									geometryVertexTexture[sourceOffset] = (terraintype.overlayId);
								if (terraintype.underlayId == -1)
									geometryVertexIds[sourceOffset] = -1;
								else {
									geometryVertexIds[sourceOffset] = (terraintype.underlayId);
									geometryVertexSize = 1;
								}
								sourceOffset++;
							}
							if (!lowMemory && plane == 0)
								LocDecorRecorder.recordLocDecor(x, y,
										terraintype.decorType,
										terraintype.decorSize * 8,
										terraintype.decorRot);
						} else {
							for (int n = 0; n < overlaySize; n++) {
								geometryVertexTexture[sourceOffset] = -1;
								sourceOffset++;
							}
						}
						// The id list is kept only when some overlay vertex has an underlayId.
						// Otherwise null is passed and the underlay loop skips writing -1 entries
						// into it.
						if (geometryVertexSize == 0)
							geometryVertexIds = null;
						if (type != null) {
							int colour = type.colorId;
							if (RenderFlags.disableTextures)
								colour = -1;
							for (int n = 0; n < underlaySize; n++) {
								geometryVertexColor[sourceOffset] = colour;
								geometryVertexShade[sourceOffset] = (type.textureId);
								// Underlay vertices take the tile's averaged colour from is as
								// their texture entry. The definition's colorId and textureId go
								// into the colour and shade lists.
								geometryVertexTexture[sourceOffset] = (is[x][y]);
								if ((geometryVertexIds != null))
									geometryVertexIds[sourceOffset] = -1;
								sourceOffset++;
							}
						} else {
							for (int n = 0; underlaySize > n; n++) {
								geometryVertexTexture[sourceOffset] = -1;
								sourceOffset++;
							}
						}
						int vertexCount = xOffsets.length;
						int[] x_offsets = new int[vertexCount];
						int[] y_offsets = new int[vertexCount];
						int[] vertexY = (upper != null ? new int[vertexCount] : null);
						int[] vertexHsl = ((upper == null && lower == null)
								? null : new int[vertexCount]);
						// The 13 points sit in a 512-unit tile. Rotation 1 maps (x, y) to (y, 512
						// - x); for example point 1 at (256, 0) becomes (0, 256). Rotation 2
						// mirrors both axes and rotation 3 maps (x, y) to (512 - y, x).
						for (int v = 0; v < vertexCount; v++) {
							int x_offset = xOffsets[v];
							int y_offset = yOffsets[v];
							if (terrainRotation == 0) {
								x_offsets[v] = x_offset;
								y_offsets[v] = y_offset;
							} else if (terrainRotation == 1) {
								x_offsets[v] = y_offset;
								y_offsets[v] = 512 - x_offset;
							} else if (terrainRotation == 2) {
								x_offsets[v] = 512 - x_offset;
								y_offsets[v] = 512 - y_offset;
							} else if (terrainRotation == 3) {
								x_offsets[v] = 512 - y_offset;
								y_offsets[v] = x_offset;
							}
							if (vertexY != null && InterfaceRedrawFlags
									.blendMask[terrain][v]) {
								// x << 9 is x * 512, which turns tile coordinates into the world
								// units the renderers sample; for example tile 3 starts at 1536.
								int sampleX = x_offset + (x << 9);
								int sampleY = y_offset + (y << 9);
								vertexY[v] = upper.getHeight(sampleX, sampleY)
										- ground.getHeight(sampleX, sampleY);
							}
							if (vertexHsl != null) {
								if (upper != null
										&& !InterfaceRedrawFlags
												.blendMask[terrain][v]) {
									int sampleX = x_offset + (x << 9);
									int sampleY = (y << 9) + y_offset;
									vertexHsl[v] = ground.getHeight(sampleX, sampleY)
											- upper.getHeight(sampleX, sampleY);
								} else if (lower != null
										&& !ShadeTables.flatMask[terrain][v]) {
									int sampleX = (x << 9) + x_offset;
									int sampleY = y_offset + (y << 9);
									vertexHsl[v] = lower.getHeight(sampleX, sampleY)
											- ground.getHeight(sampleX, sampleY);
								}
							}
						}
						int tile_vertex_sw = ground.getTileLevel(x, y);
						int tile_vertex_se = ground.getTileLevel(x + 1, y);
						int tile_vertex_ne = ground.getTileLevel(x + 1, y + 1);
						int tile_vertex_nw = ground.getTileLevel(x, y + 1);
						// On upper planes, bit 4 of shadeLevels is set when all four corner levels
						// are equal. The tile must also have a floor or be shape 0, and either
						// have no overlay or one with noShadeBlend set.
						if (plane > 0) {
							int flat = 1;
							if (floorIndex == 0 && terrain != 0)
								flat = 0;
							if (overlayIndex > 0 && terraintype != null
									&& !terraintype.noShadeBlend)
								flat = 0;
							if (flat != 0 && tile_vertex_se == tile_vertex_sw
									&& tile_vertex_sw == tile_vertex_ne
									&& tile_vertex_nw == tile_vertex_sw)
								shadeLevels[plane][x][y] = (byte) (BitUtil
										.withFlag(shadeLevels[plane][x][y], 4));
						}
						int vertex_light = 0;
						int vertex_colour = 0;
						int vertex_pixelflags = 0;
						// These three per-tile values are read from other helpers in low-memory
						// mode only; otherwise zeros are passed.
						if (lowMemory) {
							vertex_light = (ByteDataNode.getPixelColor(x, y));
							vertex_colour = (CursorRegistry.readPixelFlags(x, y));
							vertex_pixelflags = (BaseOffset.readPixelMask(x, y));
						}
						ground.fillBuffers(x, y, x_offsets, vertexY,
								y_offsets, vertexHsl,
								ShapeFaceSides.shapeA[terrain],
								DataSource.shapeB[terrain],
								TextureSets.shapeC[terrain],
								geometryVertexTexture, geometryVertexIds,
								geometryVertexColor, geometryVertexShade,
								vertex_light, vertex_colour, vertex_pixelflags,
								false);
						CachedFileBuffer.ensureTile(plane, x, y);
					}
				}
			}
		}
		if (guard <= 7)
			resetPlaneHeights(93, 90, 73, 111, -26, false);
		geometryCount++;
	}

	/**
	 * Copies one 8x8 chunk from a region stream onto the grid at baseX, baseY on plane. The chunk
	 * is chunkX, chunkY of level sourcePlane, and it is rotated by rotation quarter turns. The
	 * stream still holds every tile of every level in the region, so all tiles are read and those
	 * outside the chunk are discarded.
	 */
	final void decodeRotatedChunk(int baseX, int chunkX, StreamBuffer buffer,
			int chunkY, int plane, int rotation, int guard,
			HeightClipData[] datas, int sourcePlane, int baseY) {
		chunkCount++;
		// Position of the chunk inside its 64-tile region. For example, chunkX 13 gives (13 & 7) *
		// 8 = 40.
		int chunkOffsetX = (7 & chunkX) * 8;
		int chunkOffsetY = 8 * (7 & chunkY);
		// Marks flag 81 on each destination tile that lies strictly inside the grid border.
		if (!lowMemory) {
			HeightClipData clipdata = datas[plane];
			for (int localX = 0; localX < 8; localX++) {
				for (int localY = 0; localY < 8; localY++) {
					int tileX = baseX + HeightClipData.rotatedX(7 & localX, 7 & localY,
							false, rotation);
					int tileY = (ConfigKeyTableJ.rotateCoordinate(rotation,
							localX & 7, localY & 7, false)
							+ baseY);
					if (tileX > 0 && sizeX - 1 > tileX && tileY > 0
							&& sizeY - 1 > tileY)
						clipdata.markFlag(tileY, tileX, 81);
				}
			}
		}
		// The shift binds before the mask, so this is chunkX * 8 with the low six bits cleared.
		// For example, 104 & ~63 = 64. regionY uses the equivalent (chunkY & ~7) << 3, which also
		// gives 64 for 13. These are the world coordinates of the region's corner, used for
		// generated heights.
		int regionX = ~0x3f & chunkX << 3;
		int regionY = (~0x7 & chunkY) << 3;
		int offsetX = 0;
		if (guard != -21124)
			yOffsets = null;
		int offsetY = 0;
		if (rotation == 1)
			offsetY = 1;
		else if (rotation == 2) {
			offsetY = 1;
			offsetX = 1;
		} else if (rotation == 3)
			offsetX = 1;
		for (int level = 0; planeCount > level; level++) {
			for (int localX = 0; localX < 64; localX++) {
				for (int localY = 0; localY < 64; localY++) {
					// The window is nine tiles wide and high, from chunkOffsetX to chunkOffsetX +
					// 8, because the first tile past the chunk supplies the heights of its far
					// edge.
					if (level == sourcePlane && localX >= chunkOffsetX
							&& localX <= 8 + chunkOffsetX
							&& localY >= chunkOffsetY
							&& localY <= 8 + chunkOffsetY) {
						int tileX;
						int tileY;
						if (localX != chunkOffsetX + 8
								&& 8 + chunkOffsetY != localY) {
							tileX = baseX + HeightClipData.rotatedX(
									7 & localX, localY & 7, false, rotation);
							tileY = ConfigKeyTableJ.rotateCoordinate(
									rotation, localX & 7, localY & 7, false)
									+ baseY;
							// This is a normal chunk tile, decoded into its rotated destination.
							// The corner offsets computed above send its height to the right
							// vertex.
							decodeTileOpcodes(plane, tileY, buffer,
									offsetY, tileX, 0,
									regionY + localY, localX + regionX,
									rotation, false, offsetX);
						} else {
							// tiles on the far chunk edge only feed the edge heights
							if (rotation == 0) {
								tileY = localY - chunkOffsetY + baseY;
								tileX = localX - chunkOffsetX + baseX;
							} else if (rotation == 1) {
								tileX = baseX - (chunkOffsetY - localY);
								tileY = chunkOffsetX - localX + (baseY + 8);
							} else if (rotation == 2) {
								tileX = baseX + (8 + (chunkOffsetX - localX));
								tileY = -localY + chunkOffsetY + baseY + 8;
							} else {
								tileX = baseX + 8 + chunkOffsetY - localY;
								tileY = localX + (-chunkOffsetX + baseY);
							}
							// Edge tiles are decoded with skip true, so only their heights land.
							// Their targets already include the rotation, so rotation and offsets
							// are passed as 0.
							decodeTileOpcodes(plane, tileY, buffer, 0, tileX,
									0, localY + regionY, regionX + localX, 0,
									true, 0);
						}
						// Tile 63 is the last of the region, so no later tile provides the height
						// of vertex 64. It is copied from this tile's own vertex instead. At (63,
						// 63), three passes fill (64, 64), (64, 63) and (63, 64).
						if (localX == 63 || localY == 63) {
							int passes = 1;
							if (localX == 63 && localY == 63)
								passes = 3;
							for (int pass = 0; pass < passes; pass++) {
								int edgeX = localX;
								int edgeY = localY;
								if (pass != 0) {
									if (pass == 1)
										edgeX = 64;
									else if (pass == 2)
										edgeY = 64;
								} else {
									edgeX = (localX == 63 ? 64 : localX);
									edgeY = (localY == 63 ? 64 : localY);
								}
								int targetY;
								int targetX;
								// Maps the edge vertex through the same rotation as the tile. For
								// example, with rotation 0, chunkOffsetX 56 and edgeX 64, targetX
								// is baseX + 8.
								if (rotation != 0) {
									if (rotation == 1) {
										targetY = -edgeX + chunkOffsetX + 8 + baseY;
										targetX = baseX + edgeY - chunkOffsetY;
									} else if (rotation != 2) {
										targetX = 8 + baseX - edgeY + chunkOffsetY;
										targetY = baseY + (-chunkOffsetX + edgeX);
									} else {
										targetX = baseX + 8 + chunkOffsetX - edgeX;
										targetY = 8 + baseY + chunkOffsetY - edgeY;
									}
								} else {
									targetY = baseY - chunkOffsetY + edgeY;
									targetX = baseX + (-chunkOffsetX + edgeX);
								}
								if (targetX >= 0 && targetX < sizeX
										&& targetY >= 0 && sizeY > targetY)
									heights[plane][targetX][targetY] = (heights[plane][offsetX + tileX][offsetY + tileY]);
							}
						}
					} else
						decodeTileOpcodes(0, -1, buffer, 0, -1, guard
								^ 0xffffad7c, 0, 0, 0, false, 0);
				}
			}
		}
	}

	/**
	 * Always drops scratch. opcodes and cache are dropped only when i is -7048.
	 */
	public static void releaseStatics(int i) {
		scratch = null;
		if (i != -7048)
			return;
		opcodes = null;
		cache = null;
	}

	/**
	 * Resets the given rectangle of heights on every plane through resetPlaneHeights, with its
	 * seams stitched to the surrounding vertices.
	 */
	final void resetHeightRegion(int startY, int guard, int startX,
			int lengthY, int lengthX) {
		regionResetCount++;
		for (int plane = 0; planeCount > plane; plane++)
			resetPlaneHeights(plane, startY, startX, lengthY, lengthX, false);
		if (guard != 8297)
			decodeRotatedChunk(55, 120, null, -26, -15, 83, -42, null, -64, -111);
	}

	/**
	 * Adds is to every vertex height of the plane, so is must be at least (sizeX + 1) by (sizeY +
	 * 1).
	 */
	final void addHeightOffsets(int plane, int[][] is, int guard) {
		buildCount++;
		if (guard < 0)
			planeCount = -86;
		int[][] heightdata = heights[plane];
		for (int x = 0; x < sizeX + 1; x++) {
			for (int y = 0; y < sizeY + 1; y++)
				heightdata[x][y] += is[x][y];
		}
	}

	/**
	 * Builds the smooth terrain. For each visible tile it picks a shape and rotation and blends
	 * neighbouring overlays through shadeOverlayEdges. It chooses a face table set, emits overlay
	 * faces and then floor faces as vertex triples with colours taken from the corner slots or
	 * interpolated from is, and passes the result to ground.drawStrip.
	 */
	private final void buildTileFaces(int plane, SceneRenderer upper, int[][] is,
			int guard, DisplayTarget loa, SceneRenderer ground,
			SceneRenderer lower) {
		faceCount++;
		byte[][] terrains = shapes[plane];
		byte[][] tilerotations = rotations[plane];
		byte[][] tilefloors = floorIds[plane];
		byte[][] tileoverlays = overlayIds[plane];
		if (guard != 3)
			resetPlaneHeights(-37, -102, 69, 61, -84, false);
		for (int x = 0; sizeX > x; x++) {
			// Neighbour column and row are clamped at the last tile, so edge tiles sample
			// themselves. For example, with sizeX 104, tile 103 uses 103.
			int tile_crossX = (sizeX - 1 > x ? x + 1 : x);
			for (int y = 0; sizeY > y; y++) {
				int tile_crossY = (sizeY - 1 > y ? y + 1 : y);
				if (RegionFilter.lastRegion == -1
						|| MapDataLoader.isTileClear(plane, x, y, RegionFilter.lastRegion, -16623)) {
					boolean lit = false;
					boolean blendedOverlay = false;
					boolean[] bs = new boolean[4];
					byte terrain = terrains[x][y];
					byte tilerotation = tilerotations[x][y];
					int overlayType = tileoverlays[x][y] & 0xff;
					int floorType = tilefloors[x][y] & 0xff;
					int floorNorth = tilefloors[x][tile_crossY] & 0xff;
					int floorNorthEast = tilefloors[tile_crossX][tile_crossY] & 0xff;
					int floorEast = 0xff & tilefloors[tile_crossX][y];
					// Tiles with neither overlay nor floor produce no faces and are not
					// registered.
					if (overlayType != 0 || floorType != 0) {
						OverlayDefinition floorCamPos = (overlayType != 0
								? definitions.getDefinition(guard + 1,
										overlayType - 1)
								: null);
						// A plain floor tile is handled as shape 12 from here on; shapes 0 and 12
						// are the ones that get a chosen diagonal below.
						if (terrain == 0 && floorCamPos == null)
							terrain = 12;
						UnderlayDefinition floorCamType = (floorType != 0
								? overlayCache.loadEntry(floorType - 1, 1)
								: null);
						OverlayDefinition activeCamPos = floorCamPos;
						// An overlay with neither overlayId nor underlayId draws no overlay faces.
						// It is still kept in activeCamPos for the flat-shading test.
						// blendedOverlay is set only for a shaped tile that has both a floor and
						// an overlay.
						if (floorCamPos != null) {
							if (floorCamPos.overlayId == -1
									&& floorCamPos.underlayId == -1) {
								activeCamPos = floorCamPos;
								floorCamPos = null;
							} else if (floorCamType != null && terrain != 0)
								blendedOverlay = floorCamPos.blended;
						}
						// Scores each corner for how many of its neighbours share this floor. The
						// diagonal neighbour starts the score at +1 or -1, and each edge neighbour
						// adds or subtracts 1 on the two corners it touches. The tile then splits
						// along the diagonal whose two scores differ less.
						if ((terrain == 0 || terrain == 12)
								&& x > 0 && y > 0 && sizeX > x
								&& sizeY > y) {
							// pick the diagonal that best follows matching floor neighbours
							int sumNorthEast = (floorType == tilefloors[tile_crossX][tile_crossY]
									? 1 : -1);
							int sumSouthEast = (tilefloors[tile_crossX][y - 1] != floorType
									? -1 : 1);
							int sumSouthWest = (floorType != tilefloors[x - 1][y - 1]
									? -1 : 1);
							int sumNorthWest = (tilefloors[x - 1][tile_crossY] == floorType
									? 1 : -1);
							if (floorType == tilefloors[x][y - 1]) {
								sumSouthEast++;
								sumSouthWest++;
							} else {
								sumSouthEast--;
								sumSouthWest--;
							}
							if (tilefloors[tile_crossX][y] == floorType) {
								sumNorthEast++;
								sumSouthEast++;
							} else {
								sumSouthEast--;
								sumNorthEast--;
							}
							if (tilefloors[x][tile_crossY] == floorType) {
								sumNorthWest++;
								sumNorthEast++;
							} else {
								sumNorthEast--;
								sumNorthWest--;
							}
							if (tilefloors[x - 1][y] != floorType) {
								sumNorthWest--;
								sumSouthWest--;
							} else {
								sumSouthWest++;
								sumNorthWest++;
							}
							int diagonalA = -sumNorthEast + sumSouthWest;
							if (diagonalA < 0)
								diagonalA = -diagonalA;
							int diagonalB = sumSouthEast - sumNorthWest;
							if (diagonalB < 0)
								diagonalB = -diagonalB;
							// On a tie, the corner height differences decide instead. For example,
							// if all eight neighbours match, every score is 3, both differences
							// are 0, and the flatter diagonal in ground levels gives the rotation.
							if (diagonalA == diagonalB) {
								diagonalA = (ground.getTileLevel(x, y)
										- ground.getTileLevel(tile_crossX, tile_crossY));
								diagonalB = (ground.getTileLevel(tile_crossX, y)
										- ground.getTileLevel(x, tile_crossY));
								if (diagonalA < 0)
									diagonalA = -diagonalA;
								if (diagonalB < 0)
									diagonalB = -diagonalB;
							}
							tilerotation = (byte) (diagonalA < diagonalB ? 1 : 0);
						}
						// Resets all 13 slots before shadeOverlayEdges fills slots 0 to 7. A level
						// of -1 marks a slot that no overlay claimed.
						for (int n = 0; n < 13; n++) {
							SpanLevels.levels[n] = -1;
							ObjectDefinitionLoader2.shadeValues[n] = 1;
						}
						boolean[] ownBlocked = (floorCamPos != null
								&& floorCamPos.blended
								? CursorRegistry.slopeBlocked[terrain]
								: FlatTables.flatBlocked[terrain]);
						this.shadeOverlayEdges(y, bs, tilerotations,
								terrain, tileoverlays, floorCamPos, sizeX,
								floorCamType, loa, x, sizeY, tilerotation,
								(byte) 26, terrains);
						// originalColours is needed when the overlay's overlayId and underlayId
						// differ, or when a claimed slot's colour differs from its transformed id.
						int needsColours = floorCamPos != null
								&& floorCamPos.overlayId != floorCamPos.underlayId ? 1 : 0;
						if (needsColours == 0) {
							for (int n = 0; n < 8; n++) {
								if (SpanLevels.levels[n] >= 0
										&& (TileBoundsX.tileIds[n]
												!= ActionQueues.colorIds[n])) {
									needsColours = 1;
									break;
								}
							}
						}
						// Each side flag is combined through RenderQueueEntry.either with a test
						// on the two corner slots that bound the side. Side 1 uses slots 2 and 4,
						// side 3 uses 6 and 0, side 0 uses 0 and 2, and side 2 uses 4 and 6. This
						// happens only where the own shape leaves that side open.
						if (!ownBlocked[1 + tilerotation & 0x3])
							bs[1] = RenderQueueEntry.either(bs[1],
									BitMath.packIndex(ObjectDefinitionLoader2.shadeValues[2],
											ObjectDefinitionLoader2.shadeValues[4]) == 0);
						if (!ownBlocked[tilerotation + 3 & 0x3])
							bs[3] = RenderQueueEntry.either(bs[3],
									BitMath.packIndex(ObjectDefinitionLoader2.shadeValues[6],
											ObjectDefinitionLoader2.shadeValues[0]) == 0);
						if (!ownBlocked[tilerotation & 0x3])
							bs[0] = RenderQueueEntry.either(bs[0],
									BitMath.packIndex(ObjectDefinitionLoader2.shadeValues[0],
											ObjectDefinitionLoader2.shadeValues[2]) == 0);
						if (!ownBlocked[tilerotation + 2 & 0x3])
							bs[2] = RenderQueueEntry.either(bs[2],
									BitMath.packIndex(ObjectDefinitionLoader2.shadeValues[4],
											ObjectDefinitionLoader2.shadeValues[6]) == 0);
						// Two adjacent flagged sides on an unblended plain tile switch it to shape
						// 13 (from 0) or 14 (from 12), rotated toward that pair. Both flags are
						// then cleared so they add no extra split triangles.
						if (!blendedOverlay && (terrain == 0 || terrain == 12)) {
							if (bs[0] && !bs[1] && !bs[2] && bs[3]) {
								tilerotation = 0;
								terrain = (byte) (terrain == 0 ? 13 : 14);
								bs[3] = false;
								bs[0] = false;
							} else if (bs[0] && bs[1] && !bs[2] && !bs[3]) {
								bs[1] = false;
								bs[0] = false;
								terrain = (byte) (terrain != 0 ? 14 : 13);
								tilerotation = 3;
							} else if (!bs[0] && bs[1] && bs[2] && !bs[3]) {
								tilerotation = 2;
								terrain = (byte) (terrain != 0 ? 14 : 13);
								bs[2] = false;
								bs[1] = false;
							} else if (!bs[0] && !bs[1] && bs[2] && bs[3]) {
								terrain = (byte) (terrain != 0 ? 14 : 13);
								tilerotation = 1;
								bs[3] = false;
								bs[2] = false;
							}
						}
						// A simple tile has no blended overlay and no side flags. Only non-simple
						// tiles load terrain_faceids, which is safe because the split checks below
						// need a side flag and simple tiles have none.
						int simple = !blendedOverlay && !bs[0] && !bs[2]
								&& !bs[1] && !bs[3] ? 1 : 0;
						int[] terrain_faceids = null;
						int overlayFaces;
						int floorFaces;
						int[] faceC;
						int[] faceB;
						int[] faceA;
						if (simple == 0) {
							if (!blendedOverlay) {
								overlayFaces = (floorCamPos != null
										? DefinitionCache.shapeCounts[terrain] : 0);
								floorFaces = (floorCamType == null
										? 0 : NodeQueue.splitFloorCounts[terrain]);
								faceC = ShadeTables.splitFaceC[terrain];
								terrain_faceids = ObjectDefinitionLoader.splitFaceIds[terrain];
								faceB = TileBoundsX.splitFaceB[terrain];
								faceA = SplitFaceTables.splitFaceA[terrain];
							} else {
								faceB = ShapeFaceColors.blendedFaceB[terrain];
								floorFaces = (floorCamType == null
										? 0 : BumpCounts.blendedFloorCounts[terrain]);
								faceA = ScanlineBuffer.blendedFaceA[terrain];
								faceC = ObjectDefinitionLoader.blendedFaceC[terrain];
								overlayFaces = (floorCamPos == null
										? 0 : TileCounts.blendedOverlayCounts[terrain]);
								terrain_faceids = BaseOffset.blendedFaceIds[terrain];
							}
						} else {
							faceA = ShapeFaceSides.shapeA[terrain];
							floorFaces = (floorCamType == null
									? 0 : ObjectDefinitionLoader2.overlayCounts[terrain]);
							faceB = DataSource.shapeB[terrain];
							faceC = TextureSets.shapeC[terrain];
							overlayFaces = (floorCamPos != null
									? LocRemover.removalCounts[terrain] : 0);
						}
						// Each flagged side adds one triangle, because its face is emitted as two.
						// For example, two overlay faces and four floor faces with bs[0] set give
						// 7 triangles and 21 vertices.
						int triangleCount = floorFaces + overlayFaces;
						if (triangleCount <= 0)
							CachedFileBuffer.ensureTile(plane, x, y);
						else {
							if (bs[0])
								triangleCount++;
							if (bs[2])
								triangleCount++;
							if (bs[1])
								triangleCount++;
							if (bs[3])
								triangleCount++;
							int faceIndex = 0;
							int vertexIndex = 0;
							int vertexTotal = triangleCount * 3;
							int[] originalColours = (needsColours != 0 ? new int[vertexTotal] : null);
							int[] vertexX = new int[vertexTotal];
							int[] vertexY = new int[vertexTotal];
							int[] vertexColours = new int[vertexTotal];
							int[] vertexTextures = new int[vertexTotal];
							int[] vertexShades = new int[vertexTotal];
							int[] upperHeights = (upper == null ? null : new int[vertexTotal]);
							int[] lowerHeights = ((upper == null && lower == null)
									? null : new int[vertexTotal]);
							int overlayColour = -1;
							int overlayTexture = -1;
							int overlayShade = 256;
							// Overlay faces come first in every table, so without an overlay
							// faceIndex skips past them and the floor faces start at the right
							// entry.
							if (floorCamPos == null) {
								if (simple == 0) {
									if (blendedOverlay)
										faceIndex += TileCounts.blendedOverlayCounts[terrain];
									else
										faceIndex += DefinitionCache.shapeCounts[terrain];
								} else
									faceIndex += LocRemover.removalCounts[terrain];
							} else {
								overlayColour = floorCamPos.overlayId;
								overlayTexture = (loa.isHardware() ? floorCamPos.colorHigh : floorCamPos.colorLow);
								overlayShade = floorCamPos.shadeLevel;
								int transformedId = SceneTileGrid.resolveTransformedId(false, loa,
										floorCamPos);
								for (int face = 0; face < overlayFaces; face++) {
									int pointCount;
									// The face listed in terrain_faceids for a flagged side is
									// split into two triangles that share that side's midpoint.
									// Points 1, 3, 5 and 7 are the south, east, north and west
									// midpoints, and the flag index is shifted back by the
									// rotation: k - tilerotation & 3.
									if (bs[3 & -tilerotation]
											&& terrain_faceids[0] == faceIndex) {
										FaceScratch.faceIds[0] = faceA[faceIndex];
										FaceScratch.faceIds[1] = 1;
										FaceScratch.faceIds[2] = faceC[faceIndex];
										FaceScratch.faceIds[3] = 1;
										FaceScratch.faceIds[4] = faceB[faceIndex];
										FaceScratch.faceIds[5] = faceC[faceIndex];
										pointCount = 6;
									} else if (bs[3 & -tilerotation + 2]
											&& faceIndex == terrain_faceids[2]) {
										FaceScratch.faceIds[0] = faceA[faceIndex];
										FaceScratch.faceIds[1] = 5;
										FaceScratch.faceIds[2] = faceC[faceIndex];
										FaceScratch.faceIds[3] = 5;
										FaceScratch.faceIds[4] = faceB[faceIndex];
										pointCount = 6;
										FaceScratch.faceIds[5] = faceC[faceIndex];
									} else if (bs[3 & 1 - tilerotation]
											&& faceIndex == terrain_faceids[1]) {
										FaceScratch.faceIds[0] = faceA[faceIndex];
										FaceScratch.faceIds[1] = 3;
										FaceScratch.faceIds[2] = faceC[faceIndex];
										FaceScratch.faceIds[3] = 3;
										FaceScratch.faceIds[4] = faceB[faceIndex];
										FaceScratch.faceIds[5] = faceC[faceIndex];
										pointCount = 6;
									} else if (bs[3 & -tilerotation + 3]
											&& faceIndex == terrain_faceids[3]) {
										FaceScratch.faceIds[0] = faceA[faceIndex];
										FaceScratch.faceIds[1] = 7;
										FaceScratch.faceIds[2] = faceC[faceIndex];
										FaceScratch.faceIds[3] = 7;
										FaceScratch.faceIds[4] = faceB[faceIndex];
										pointCount = 6;
										FaceScratch.faceIds[5] = faceC[faceIndex];
									} else {
										FaceScratch.faceIds[0] = faceA[faceIndex];
										FaceScratch.faceIds[1] = faceB[faceIndex];
										pointCount = 3;
										FaceScratch.faceIds[2] = faceC[faceIndex];
									}
									for (int p = 0; p < pointCount; p++) {
										int point = FaceScratch.faceIds[p];
										// Turns the shape point into the world slot filled by
										// shadeOverlayEdges. For example, point 0 with rotation 1
										// gives (0 - 2) & 7 = 6.
										int corner = 7 & -(2 * tilerotation) + point;
										int offsetX = xOffsets[point];
										int offsetY = yOffsets[point];
										int py;
										int px;
										if (tilerotation == 1) {
											py = 512 - offsetX;
											px = offsetY;
										} else if (tilerotation != 2) {
											if (tilerotation == 3) {
												py = offsetX;
												px = 512 - offsetY;
											} else {
												py = offsetY;
												px = offsetX;
											}
										} else {
											py = 512 - offsetY;
											px = 512 - offsetX;
										}
										vertexX[vertexIndex] = px;
										vertexY[vertexIndex] = py;
										if (upperHeights != null
												&& InterfaceRedrawFlags.blendMask[terrain][point]) {
											int sampleX = px + (x << 9);
											int sampleY = (y << 9) + py;
											upperHeights[vertexIndex] = upper.getHeight(sampleX, sampleY)
													- ground.getHeight(sampleX, sampleY);
										}
										if (lowerHeights != null) {
											if (upper != null
													&& !InterfaceRedrawFlags.blendMask[terrain][point]) {
												int sampleX = (x << 9) + px;
												int sampleY = py + (y << 9);
												lowerHeights[vertexIndex] = ground.getHeight(sampleX, sampleY)
														- upper.getHeight(sampleX, sampleY);
											} else if (lower != null
													&& !ShadeTables.flatMask[terrain][point]) {
												int sampleX = (x << 9) + px;
												int sampleY = py + (y << 9);
												lowerHeights[vertexIndex] = lower.getHeight(sampleX, sampleY)
														- ground.getHeight(sampleX, sampleY);
											}
										}
										// Edge points take a neighbour's blended overlay only when
										// that slot was claimed at a higher priority than this
										// overlay. Interior points 8 to 12 always use the tile's
										// own overlay.
										if (point < 8
												&& floorCamPos.priority < SpanLevels.levels[corner]) {
											if (originalColours != null)
												originalColours[vertexIndex] = (ActionQueues.colorIds[corner]);
											vertexShades[vertexIndex] = (IntBufferHolder.shadeIndices[corner]);
											vertexTextures[vertexIndex] = (SpanBuffer.textureIds[corner]);
											vertexColours[vertexIndex] = (TileBoundsX.tileIds[corner]);
										} else {
											if (originalColours != null)
												originalColours[vertexIndex] = transformedId;
											vertexTextures[vertexIndex] = (loa.isHardware() ? floorCamPos.colorHigh
													: floorCamPos.colorLow);
											vertexShades[vertexIndex] = (floorCamPos.shadeLevel);
											vertexColours[vertexIndex] = overlayColour;
										}
										vertexIndex++;
									}
									faceIndex++;
								}
								if (!lowMemory && plane == 0)
									LocDecorRecorder.recordLocDecor(x, y,
											floorCamPos.decorType,
											floorCamPos.decorSize * 8,
											floorCamPos.decorRot);
								if (terrain != 12 && floorCamPos.overlayId != -1
										&& floorCamPos.lit)
									lit = true;
							}
							// Neighbours without a floor borrow this tile's floor, so each of the
							// four corner lookups has a definition.
							if (floorCamType != null) {
								if (floorNorthEast == 0)
									floorNorthEast = floorType;
								if (floorEast == 0)
									floorEast = floorType;
								if (floorNorth == 0)
									floorNorth = floorType;
								UnderlayDefinition p000 = overlayCache
										.loadEntry(floorType - 1, 1);
								UnderlayDefinition p010 = overlayCache
										.loadEntry(floorNorth - 1, 1);
								UnderlayDefinition p110 = overlayCache
										.loadEntry(floorNorthEast - 1, 1);
								// guard - 2 is 1 for the guard of 3 that computeShading passes,
								// the same argument the other three lookups use.
								UnderlayDefinition p100 = overlayCache
										.loadEntry(floorEast - 1, guard - 2);
								for (int face = 0; floorFaces > face; face++) {
									int pointCount;
									if (bs[-tilerotation & 0x3]
											&& faceIndex == terrain_faceids[0]) {
										FaceScratch.faceIds[0] = faceA[faceIndex];
										FaceScratch.faceIds[1] = 1;
										FaceScratch.faceIds[2] = faceC[faceIndex];
										FaceScratch.faceIds[3] = 1;
										FaceScratch.faceIds[4] = faceB[faceIndex];
										FaceScratch.faceIds[5] = faceC[faceIndex];
										pointCount = 6;
									} else if (bs[3 & 2 - tilerotation]
											&& faceIndex == terrain_faceids[2]) {
										FaceScratch.faceIds[0] = faceA[faceIndex];
										FaceScratch.faceIds[1] = 5;
										FaceScratch.faceIds[2] = faceC[faceIndex];
										FaceScratch.faceIds[3] = 5;
										FaceScratch.faceIds[4] = faceB[faceIndex];
										pointCount = 6;
										FaceScratch.faceIds[5] = faceC[faceIndex];
									} else if (bs[-tilerotation + 1 & 0x3]
											&& faceIndex == terrain_faceids[1]) {
										FaceScratch.faceIds[0] = faceA[faceIndex];
										FaceScratch.faceIds[1] = 3;
										FaceScratch.faceIds[2] = faceC[faceIndex];
										FaceScratch.faceIds[3] = 3;
										FaceScratch.faceIds[4] = faceB[faceIndex];
										FaceScratch.faceIds[5] = faceC[faceIndex];
										pointCount = 6;
									} else if (bs[3 - tilerotation & 0x3]
											&& terrain_faceids[3] == faceIndex) {
										FaceScratch.faceIds[0] = faceA[faceIndex];
										FaceScratch.faceIds[1] = 7;
										FaceScratch.faceIds[2] = faceC[faceIndex];
										FaceScratch.faceIds[3] = 7;
										FaceScratch.faceIds[4] = faceB[faceIndex];
										FaceScratch.faceIds[5] = faceC[faceIndex];
										pointCount = 6;
									} else {
										FaceScratch.faceIds[0] = faceA[faceIndex];
										FaceScratch.faceIds[1] = faceB[faceIndex];
										FaceScratch.faceIds[2] = faceC[faceIndex];
										pointCount = 3;
									}
									for (int p = 0; pointCount > p; p++) {
										int point = FaceScratch.faceIds[p];
										int corner = 7 & point + -(2 * tilerotation);
										int offsetX = xOffsets[point];
										int offsetY = yOffsets[point];
										int px;
										int py;
										if (tilerotation == 1) {
											px = offsetY;
											py = 512 - offsetX;
										} else if (tilerotation == 2) {
											py = 512 - offsetY;
											px = 512 - offsetX;
										} else if (tilerotation == 3) {
											px = 512 - offsetY;
											py = offsetX;
										} else {
											px = offsetX;
											py = offsetY;
										}
										vertexX[vertexIndex] = px;
										vertexY[vertexIndex] = py;
										if (upperHeights != null
												&& InterfaceRedrawFlags.blendMask[terrain][point]) {
											int sampleX = (x << 9) + px;
											int sampleY = py + (y << 9);
											upperHeights[vertexIndex] = upper.getHeight(sampleX, sampleY)
													- ground.getHeight(sampleX, sampleY);
										}
										if (lowerHeights != null) {
											if (upper != null
													&& !InterfaceRedrawFlags.blendMask[terrain][point]) {
												int sampleX = (x << 9) + px;
												int sampleY = (y << 9) + py;
												lowerHeights[vertexIndex] = ground.getHeight(sampleX, sampleY)
														- upper.getHeight(sampleX, sampleY);
											} else if (lower != null
													&& !ShadeTables.flatMask[terrain][point]) {
												int sampleX = (x << 9) + px;
												int sampleY = py + (y << 9);
												lowerHeights[vertexIndex] = lower.getHeight(sampleX, sampleY)
														- ground.getHeight(sampleX, sampleY);
											}
										}
										// Floor vertices take the overlay of a claimed slot first.
										// Points covered by a blended overlay use the overlay
										// colour. Exact corners use that corner tile's averaged
										// colour and its underlay.
										if (point < 8
												&& SpanLevels.levels[corner] >= 0) {
											if (originalColours != null)
												originalColours[vertexIndex] = (ActionQueues.colorIds[corner]);
											vertexShades[vertexIndex] = (IntBufferHolder.shadeIndices[corner]);
											vertexTextures[vertexIndex] = (SpanBuffer.textureIds[corner]);
											vertexColours[vertexIndex] = (TileBoundsX.tileIds[corner]);
										} else {
											if (blendedOverlay
													&& InterfaceRedrawFlags.blendMask[terrain][point]) {
												vertexTextures[vertexIndex] = overlayTexture;
												vertexShades[vertexIndex] = overlayShade;
												vertexColours[vertexIndex] = overlayColour;
											} else if (px == 0 && py == 0) {
												vertexColours[vertexIndex] = (is[x][y]);
												vertexTextures[vertexIndex] = (p000.colorId);
												vertexShades[vertexIndex] = (p000.textureId);
											} else if (px == 0 && py == 512) {
												vertexColours[vertexIndex] = (is[x][tile_crossY]);
												vertexTextures[vertexIndex] = (p010.colorId);
												vertexShades[vertexIndex] = (p010.textureId);
											} else if (px == 512 && py == 512) {
												vertexColours[vertexIndex] = (is[tile_crossX][tile_crossY]);
												vertexTextures[vertexIndex] = (p110.colorId);
												vertexShades[vertexIndex] = (p110.textureId);
											} else if (px == 512 && py == 0) {
												vertexColours[vertexIndex] = (is[tile_crossX][y]);
												vertexTextures[vertexIndex] = (p100.colorId);
												vertexShades[vertexIndex] = (p100.textureId);
											} else {
												// The texture and shade come from the nearest
												// corner's underlay, chosen by quadrant. The colour
												// is a bilinear mix of the four corners' averaged
												// colours, with weights px << 7 >> 9 from 0 to 128.
												// For example, px 128 weights 32.
												if (px >= 256) {
													if (py >= 256) {
														vertexTextures[vertexIndex] = (p110.colorId);
														vertexShades[vertexIndex] = (p110.textureId);
													} else {
														vertexTextures[vertexIndex] = (p100.colorId);
														vertexShades[vertexIndex] = (p100.textureId);
													}
												} else if (py >= 256) {
													vertexTextures[vertexIndex] = (p010.colorId);
													vertexShades[vertexIndex] = (p010.textureId);
												} else {
													vertexTextures[vertexIndex] = (p000.colorId);
													vertexShades[vertexIndex] = (p000.textureId);
												}
												int southBlend = RenderTask.blendColor(
														(byte) -105,
														is[tile_crossX][y],
														is[x][y],
														px << 7 >> 9);
												vertexColours[vertexIndex] = (RenderTask
														.blendColor((byte) -69,
																RenderTask.blendColor(
																		(byte) -79,
																		is[tile_crossX][tile_crossY],
																		is[x][tile_crossY],
																		px << 7 >> 9),
																southBlend,
																py << 7 >> 9));
											}
											if (originalColours != null)
												originalColours[vertexIndex] = (vertexColours[vertexIndex]);
										}
										vertexIndex++;
									}
									faceIndex++;
								}
								// A shaped tile whose floor has blends set is drawn lit.
								if (terrain != 0 && floorCamType.blends)
									lit = true;
							}
							int tile_vertex_sw = ground.getTileLevel(x, y);
							int tile_vertex_se = ground.getTileLevel(tile_crossX, y);
							int tile_vertex_ne = ground.getTileLevel(tile_crossX, tile_crossY);
							int tile_vertex_nw = ground.getTileLevel(x, tile_crossY);
							if (plane > 0) {
								int flat = 1;
								if (floorType == 0 && terrain != 0)
									flat = 0;
								// The test matches buildTileGeometry, but it uses activeCamPos so
								// that an overlay dropped above still blocks the flag when it
								// lacks noShadeBlend.
								if (overlayType > 0 && activeCamPos != null
										&& !activeCamPos.noShadeBlend)
									flat = 0;
								if (flat != 0 && tile_vertex_se == tile_vertex_sw
										&& tile_vertex_ne == tile_vertex_sw
										&& tile_vertex_nw == tile_vertex_sw)
									shadeLevels[plane][x][y] = (byte) (BitUtil
											.withFlag(shadeLevels[plane][x][y], 4));
							}
							int vertex_light = 0;
							int vertex_colour = 0;
							int vertex_pixelflags = 0;
							if (lowMemory) {
								vertex_light = (ByteDataNode.getPixelColor(x, y));
								vertex_colour = (CursorRegistry.readPixelFlags(x, y));
								vertex_pixelflags = (BaseOffset.readPixelMask(x, y));
							}
							ground.drawStrip(x, y, vertexX, upperHeights, vertexY,
									lowerHeights, vertexColours, originalColours,
									vertexTextures, vertexShades, vertex_light,
									vertex_colour, vertex_pixelflags, lit);
							CachedFileBuffer.ensureTile(plane, x, y);
						}
					}
				}
			}
		}
	}

	/**
	 * Resets a rectangle of vertex heights: plane 0 goes to 0 and higher planes go to 960 below
	 * the plane under them. It then stitches the rectangle's west column and south row to the
	 * vertices just outside it, and finally picks a value for the corner vertex. If lengthX or
	 * lengthY is zero or negative, no height is reset.
	 */
	private final void resetPlaneHeights(int plane, int startY, int startX,
			int lengthY, int lengthX, boolean skipCorner) {
		for (int y = startY; startY + lengthY > y; y++) {
			for (int x = startX; x < startX + lengthX; x++) {
				if (x >= 0 && sizeX > x && y >= 0 && y < sizeY)
					heights[plane][x][y] = (plane > 0 ? -960 + heights[plane - 1][x][y] : 0);
			}
		}
		resetCount++;
		// The west column, apart from its corner, copies the vertex to its west. This is skipped
		// when startX is 0 or outside the grid.
		if (startX > 0 && startX < sizeX) {
			for (int y = startY + 1; startY + lengthY > y; y++) {
				if (y >= 0 && sizeY > y)
					heights[plane][startX][y] = (heights[plane][startX - 1][y]);
			}
		}
		// With skipCorner true, the south row and the corner are left at their reset values.
		if (skipCorner)
			return;
		if (startY > 0 && startY < sizeY) {
			for (int x = startX + 1; lengthX + startX > x; x++) {
				if (x >= 0 && sizeX > x)
					heights[plane][x][startY] = (heights[plane][x][startY - 1]);
			}
		}
		if (startX >= 0 && startY >= 0 && sizeX > startX && startY < sizeY) {
			// On plane 0 the corner takes the first non-zero height among its W, S and SW
			// neighbours. On higher planes it takes the first neighbour that differs from the
			// plane below. If none qualifies, it keeps its reset value.
			if (plane == 0) {
				if (startX > 0 && heights[plane][startX - 1][startY] != 0)
					heights[plane][startX][startY] = (heights[plane][startX - 1][startY]);
				else if (startY > 0 && heights[plane][startX][startY - 1] != 0)
					heights[plane][startX][startY] = (heights[plane][startX][startY - 1]);
				else if (startX > 0 && startY > 0
						&& heights[plane][startX - 1][startY - 1] != 0)
					heights[plane][startX][startY] = (heights[plane][startX - 1][startY - 1]);
			} else if (startX > 0
					&& (heights[plane - 1][startX - 1][startY]
							!= heights[plane][startX - 1][startY]))
				heights[plane][startX][startY] = (heights[plane][startX - 1][startY]);
			else if (startY > 0 && (heights[plane][startX][startY - 1]
					!= heights[plane - 1][startX][startY - 1]))
				heights[plane][startX][startY] = (heights[plane][startX][startY - 1]);
			else if (startX > 0 && startY > 0
					&& (heights[plane - 1][startX - 1][startY - 1]
							!= heights[plane][startX - 1][startY - 1]))
				heights[plane][startX][startY] = (heights[plane][startX - 1][startY - 1]);
		}
	}

	/**
	 * Queues a text message that starts delay cycles after GameClock.defaultCounter, at x, y with
	 * the given colour, effect and target. It is inserted into MessageQueues.pending.
	 */
	static final void queueMessage(byte guard, String text, int delay, int x,
			int y, int colour, int targetIndex, int effect) {
		messageCount++;
		QueuedMessage message = new QueuedMessage();
		message.startCycle = GameClock.defaultCounter + delay;
		message.text = text;
		message.colour = colour;
		message.effect = effect;
		message.targetIndex = targetIndex;
		message.x = x;
		message.y = y;
		if (guard > -40)
			sentinel = -1.4194374612140084;
		MessageQueues.pending.insert(4, message);
	}

	/**
	 * For each plane, averages floor colours over a window around every tile into is, then builds
	 * the plane's faces through the smooth or the simple path. Afterwards it releases the plane's
	 * tile arrays and flushes every renderer. It uses the renderers shadeTerrain stored in
	 * SceneRendererArray.
	 */
	final void computeShading(SceneRenderer lower, byte i, SceneRenderer upper,
			DisplayTarget loa) {
		shadingCount++;
		// The five per-row accumulators are static and reused. They are reallocated only when
		// sizeY changes, and are cleared per plane below.
		if (DisplayTargetVariant.hueSums == null
				|| DisplayTargetVariant.hueSums.length != sizeY) {
			DisplayTargetVariant.hueSums = new int[sizeY];
			TileSumsA.saturationSums = new int[sizeY];
			TextureSub2.hueDivisorSums = new int[sizeY];
			BufferPool.blendCounts = new int[sizeY];
			TileSums.lightnessSums = new int[sizeY];
		}
		int[][] is = new int[sizeX][sizeY];
		for (int plane = 0; planeCount > plane; plane++) {
			for (int y = 0; sizeY > y; y++) {
				DisplayTargetVariant.hueSums[y] = 0;
				TileSumsA.saturationSums[y] = 0;
				TileSums.lightnessSums[y] = 0;
				TextureSub2.hueDivisorSums[y] = 0;
				BufferPool.blendCounts[y] = 0;
			}
			// sliding-window average of the floor colours around each tile
			for (int x = -5; sizeX > x; x++) {
				for (int y = 0; y < sizeY; y++) {
					int aheadX = 5 + x;
					if (aheadX < sizeX) {
						int floorIndex = floorIds[plane][aheadX][y] & 0xff;
						if (floorIndex > 0) {
							UnderlayDefinition lc = overlayCache
									.loadEntry(floorIndex - 1, 1);
							DisplayTargetVariant.hueSums[y] += (lc.weightA);
							TileSumsA.saturationSums[y] += (lc.weightB);
							TileSums.lightnessSums[y] += (lc.weightC);
							TextureSub2.hueDivisorSums[y] += (lc.weightD);
							BufferPool.blendCounts[y]++;
						}
					}
					int behindX = -5 + x;
					if (behindX >= 0) {
						int floorIndex = floorIds[plane][behindX][y] & 0xff;
						if (floorIndex > 0) {
							// i - 26 is 1 when i is 27, which matches the lookup on the adding
							// side.
							UnderlayDefinition lc = overlayCache
									.loadEntry(floorIndex - 1, i - 26);
							DisplayTargetVariant.hueSums[y] -= (lc.weightA);
							TileSumsA.saturationSums[y] -= (lc.weightB);
							TileSums.lightnessSums[y] -= (lc.weightC);
							TextureSub2.hueDivisorSums[y] -= (lc.weightD);
							BufferPool.blendCounts[y]--;
						}
					}
				}
				if (x >= 0) {
					int hue = 0;
					int saturation = 0;
					int lightness = 0;
					int hueDivisor = 0;
					int count = 0;
					// The same slide over rows, adding row y + 5 and removing y - 5, gives totals
					// for the tiles from (x - 4, y - 4) to (x + 5, y + 5).
					for (int y = -5; sizeY > y; y++) {
						int aheadY = 5 + y;
						if (aheadY < sizeY) {
							lightness += TileSums.lightnessSums[aheadY];
							count += BufferPool.blendCounts[aheadY];
							saturation += TileSumsA.saturationSums[aheadY];
							hue += DisplayTargetVariant.hueSums[aheadY];
							hueDivisor += TextureSub2.hueDivisorSums[aheadY];
						}
						int behindY = -5 + y;
						if (behindY >= 0) {
							lightness -= TileSums.lightnessSums[behindY];
							count -= BufferPool.blendCounts[behindY];
							saturation -= TileSumsA.saturationSums[behindY];
							hueDivisor -= TextureSub2.hueDivisorSums[behindY];
							hue -= DisplayTargetVariant.hueSums[behindY];
						}
						// Tiles whose window holds no floor, or whose hue weights sum to zero,
						// keep 0 in is. Otherwise the hue is scaled by 256 over the hue divisor,
						// and saturation and lightness are averaged over the floor count.
						if (y >= 0 && hueDivisor > 0 && count > 0) {
							is[x][y] = (SceneObjectFactory.packHsl(
									256 * hue / hueDivisor, (byte) 38,
									saturation / count, lightness / count));
						}
					}
				}
			}
			// upper and lower are passed only for plane 0. The smooth path gets guard 3, which its
			// lookups depend on.
			if (RenderFlagsB.smoothTiles)
				buildTileFaces(plane, (plane != 0 ? null : upper),
						is, 3, loa, SceneRendererArray.renderers[plane],
						plane == 0 ? lower : null);
			else
				buildTileGeometry(loa, plane, (byte) 61,
						plane != 0 ? null : upper, (plane == 0 ? lower
								: null), is, SceneRendererArray.renderers[plane]);
			// These arrays are released after use, so a later decode or build on this plane would
			// find them null.
			floorIds[plane] = null;
			overlayIds[plane] = null;
			shapes[plane] = null;
			rotations[plane] = null;
		}
		if (!lowMemory) {
			if (DebugCounter.unusedCounter != 0)
				ChatState2.refreshChat();
			if (DebugFlags.debugFlagA)
				CacheEntry.flushAll();
		}
		if (i != 27)
			cache = null;
		for (int plane = 0; planeCount > plane; plane++)
			SceneRendererArray.renderers[plane].flush();
	}

	/**
	 * Allocates every per-plane array. Heights and shadeLevels have one extra row and column
	 * because they hold tile corner vertices.
	 */
	TerrainBuilder(int planecount, int sizex, int sizey, boolean lowmemory,
			DefinitionCache definitionCache, ResourceCache2 floorCache) {
		planeCount = planecount;
		overlayCache = floorCache;
		sizeY = sizey;
		lowMemory = lowmemory;
		definitions = definitionCache;
		sizeX = sizex;
		overlayIds = new byte[planeCount][sizeX][sizeY];
		rotations = new byte[planeCount][sizeX][sizeY];
		shapes = new byte[planeCount][sizeX][sizeY];
		heights = new int[planeCount][sizeX + 1][1 + sizeY];
		floorIds = new byte[planeCount][sizeX][sizeY];
		shadeLevels = new byte[planeCount][sizeX + 1][1 + sizeY];
	}

	/**
	 * Despite its name, this method clears clip flags and creates the terrain renderers. It ends
	 * by storing one new renderer per plane in SceneRendererArray, built from the plane's heights
	 * with a tile size of 512.
	 */
	final void shadeTerrain(int[][][] is, byte i, DisplayTarget loa,
			HeightClipData[] loaa) {
		if (i != -67)
			computeShading(null, (byte) 13, null, null);
		// For each tile with flag bit 1 set, flag 49 is cleared in that level's clip data, or one
		// level lower when the plane-1 flag at that tile has bit 2. For example, a level-2 tile
		// moves to loaa[1], while a level-0 tile that would drop to -1 is skipped. loaa needs four
		// entries.
		if (!lowMemory) {
			for (int level = 0; level < 4; level++) {
				for (int x = 0; sizeX > x; x++) {
					for (int y = 0; y < sizeY; y++) {
						if ((TileSettings.tileFlags[level][x][y]
								& 0x1) != 0) {
							int target = level;
							if ((TileSettings.tileFlags[1][x][y]
									& 0x2) != 0)
								target--;
							if (target >= 0)
								loaa[target].clearFlag(y, x, (byte) 49);
						}
					}
				}
			}
		}
		collisionCount++;
		for (int plane = 0; planeCount > plane; plane++) {
			int terrainFlags = 0;
			int renderFlags = 0;
			// Both flag words are built from the debug toggles. renderFlags also gets 0x20
			// whenever SmoothFlag.smoothFlag is off.
			if (!lowMemory) {
				if (DebugFlags.debugFlagA)
					terrainFlags |= 0x2;
				if (DebugFlagsB.debugFlagB)
					renderFlags |= 0x8;
				if (DebugCounter.unusedCounter != 0) {
					terrainFlags |= 0x1;
					if (DebugFlagsC.debugFlagC | plane == 0)
						renderFlags |= 0x10;
				}
			}
			if (DebugFlags.debugFlagA)
				renderFlags |= 0x7;
			if (!SmoothFlag.smoothFlag)
				renderFlags |= 0x20;
			// A supplied per-plane array replaces the plane's own heights as the renderer's second
			// height grid. Planes past the end of is fall back to heights.
			int[][] planeHeights = (is != null && plane < is.length
					? is[plane] : heights[plane]);
			SceneRendererArray.renderers[plane] =
					loa.createTerrain(sizeX, sizeY,
							heights[plane], planeHeights, 512,
							terrainFlags, renderFlags);
		}
	}

	/**
	 * Call counters, each incremented by one method of this class.
	 */
	static int regionResetCount;
	static int resetCount;
	/**
	 * Y coordinates of the 13 tile points in a 512-unit tile. Points 0 to 7 run round the edge
	 * from the SW corner through each midpoint and corner, and points 8 to 12 are interior, with
	 * 12 at the centre. Slot numbers in the static blend arrays follow this order.
	 */
	private int[] yOffsets
		= { 0, 0, 0, 256, 512, 512, 512, 256, 256, 384, 128, 128, 256 };
	static int tileCount;
	static int opcodeCount;
	static int chunkCount;
	/**
	 * Tile shape from opcodes 2 to 49, from 0 to 11. buildTileFaces may replace it with 12, 13 or
	 * 14 for its own use, but it never stores that value.
	 */
	private byte[][][] shapes;
	/**
	 * Floor per tile: 0 means none, otherwise an index plus 1 into overlayCache.
	 */
	private byte[][][] floorIds;
	/**
	 * Vertex heights per plane, sized sizeX + 1 by sizeY + 1. Each plane is built downward from
	 * the one below in steps of 960.
	 */
	int[][][] heights;
	static int buildCount;
	static int messageCount;
	private byte[][][] rotations;
	/**
	 * Overlay per tile: 0 means none, otherwise an index plus 1 into definitions.
	 */
	private byte[][][] overlayIds;
	byte[][][] unusedShades;
	int planeCount;
	static int faceCount;
	/**
	 * Supplies the UnderlayDefinition entries that floor ids refer to.
	 */
	private ResourceCache2 overlayCache;
	int sizeX;
	/**
	 * Low-memory mode writes every plane's heights into plane 0 and skips tile flags, clip marks
	 * and decor recording.
	 */
	boolean lowMemory;
	/**
	 * X coordinates of the same 13 points as yOffsets.
	 */
	private int[] xOffsets
		= { 0, 256, 512, 512, 512, 256, 0, 0, 128, 256, 128, 384, 256 };
	private DefinitionCache definitions;
	static int shadingCount;
	int sizeY;
	/**
	 * Per-vertex shade bits; bit 4 marks flat upper-plane tiles.
	 */
	byte[][][] shadeLevels;
	static int shapeCount;
	static int collisionCount;
	static int geometryCount;
	/**
	 * Both this and cache are released by releaseStatics only when it is given -7048.
	 */
	static IncomingPacket opcodes = new IncomingPacket(51, 14);
	static CacheHolder2 cache = new CacheHolder2(0, 5);
	static int[] scratch = new int[1];
	static double sentinel = -1.0;
}
