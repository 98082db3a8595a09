/**
 * Abstract base for per-level scene renderers, holding a width, a height and a tile size rounded
 * down to a power of two. processTileObjects does one step of a tile-by-tile traversal: a visible
 * tile goes through a recheck pass, then a pending-wall pass, then a pass for entities spanning
 * several tiles, and finally a pass that clears its visible flag and hands neighbours to
 * Texture2D.commandQueue. The passes queue models on CachedFile.queue, stamp entities with
 * FrameCounter.frame and track ProcessState.visibleTileCount. An early return leaves needsRecheck,
 * pendingMask or dirty set, so a later call on the same tile resumes where it stopped.
 * copyFloatArray copies a slice of a float array and counts its calls.
 */
abstract class SceneRenderer {
	/**
	 * Tile size from the constructor rounded down to a power of two, always equal to 1 <<
	 * sizeShift, so tileSize 100 gives 64.
	 */
	int size;
	
	static int cacheHits;
	
	/**
	 * Floor of log2 of the constructor's tileSize; 0 when tileSize is 1 or less.
	 */
	int sizeShift;
	
	/**
	 * Incremented once per copyFloatArray call; static, so shared by all renderers.
	 */
	static int callCount;
	
	int width;
	
	int height;
	
	abstract void drawTile(ConsoleBuffer buffer, int h, int i, int j, int depth, boolean mirror);
	
	abstract ConsoleBuffer resample(int x, int y, ConsoleBuffer buffer);
	
	/**
	 * Called below with tile coordinates, only when the tile is not occluded on this renderer's
	 * plane.
	 */
	abstract void markDirty(int x, int y);
	
	abstract void markVisible(int x, int y, int z, boolean[][] mask, boolean mirror);
	
	abstract void computeVisibility(int value0, int value1, int value2, int value3, int value4, int value5, int value6, boolean[][] mask);
	
	/**
	 * Needs a non-null tile, because tile.visible is read at once. The refresher supplies scratch
	 * arrays (candidates, candidateScores, projected) and the light set (count, entries) that
	 * TileMarker and the other helpers fill. An invisible tile is skipped entirely.
	 */
	final static void processTileObjects(GameClientRefresher refresher, SceneTile tile) {
		// only render visible tiles!
		if (tile.visible) {
			// position info
			short tileX = tile.tileX;
			short tileY = tile.tileY;
			byte level = tile.level;
			byte plane = tile.plane;
			// World position of the tile centre: the tile index shifted by SceneScale.tileShift
			// plus SceneScale.halfTile. If tileShift were 7 and halfTile 64, tileX 3 would give
			// 3*128+64 = 448.
			int baseX = (tileX << SceneScale.tileShift) + SceneScale.halfTile;
			int baseY = (tileY << SceneScale.tileShift) + SceneScale.halfTile;
			
			// convenience
			SceneTile[][] levelTiles = SceneTileGrid.tiles[level];
			
			// pass the tile data to the render context while the ground renderers are active
			if (InstanceRegion.instanceGrounds == SceneRendererArray.renderers) {
				// The comparison is by reference, so this runs only when
				// InstanceRegion.instanceGrounds is the very array held in
				// SceneRendererArray.renderers. The height is sampled at the tile centre from
				// standardGrounds[0], whatever the tile's level.
				int tileHeight = StandardRegion.standardGrounds[0].getHeight(baseX, baseY);
				ComponentDrawer.renderContext.setTileData(tileHeight, ByteDataNode.getPixelColor(tileX, tileY), CursorRegistry.readPixelFlags(tileX, tileY), BaseOffset.readPixelMask(tileX, tileY));
			}
			
			// recheck flag is set
			if (tile.needsRecheck) {
				// wait while a visible neighbour still has to be processed
				if (NeighbourCheck.enabled) {
					// check the level below!
					if (level > 0) {
						// A visible tile on the level below makes this call return with
						// needsRecheck still true, so the tile is retried after the lower one.
						SceneTile tile0 = SceneTileGrid.tiles[level - 1][tileX][tileY];
						if (tile0 != null && tile0.visible) {
							return;
						}
					}
					
					// check four neighbors!
					if (tileX <= Texture2D.friendCheckCode && tileX > TileBoundsX.unusedCallCount) {
						// Each of the four checks looks only at the neighbour on the far side of
						// the reference column Texture2D.friendCheckCode or row SceneCenter.tileY,
						// and a tile on that line checks both sides, so tiles clear from the
						// outside inward. The neighbour blocks when it still needs a recheck, or
						// when this tile's wall flag for that side is clear (bit 1 for x-1, 4 for
						// x+1, 8 for y-1, 2 for y+1).
						SceneTile tile1 = levelTiles[tileX - 1][tileY];
						if (tile1 != null && tile1.visible && (tile1.needsRecheck || (tile.wallFlags & 1) == 0)) {
							return;
						}
					}
					if (tileX >= Texture2D.friendCheckCode && tileX < SceneBounds.sizeX - 1) {
						SceneTile tile1 = levelTiles[tileX + 1][tileY];
						if (tile1 != null && tile1.visible && (tile1.needsRecheck || (tile.wallFlags & 4) == 0)) {
							return;
						}
					}
					if (tileY <= SceneCenter.tileY && tileY > TileMinX.start) {
						SceneTile tile1 = levelTiles[tileX][tileY - 1];
						if (tile1 != null && tile1.visible && (tile1.needsRecheck || (tile.wallFlags & 8) == 0)) {
							return;
						}
					}
					if (tileY >= SceneCenter.tileY && tileY < SceneBounds.sizeY - 1) {
						SceneTile tile1 = levelTiles[tileX][tileY + 1];
						if (tile1 != null && tile1.visible && (tile1.needsRecheck || (tile.wallFlags & 2) == 0)) {
							return;
						}
					}
				} else {
					// With checks off, this call skips the waiting and switches them on; the flag
					// is static, so every later call on any tile waits as above.
					NeighbourCheck.enabled = true;
				}
				
				// set recheck to false
				tile.needsRecheck = false;
				
				// linked tile
				if (tile.linked != null) {
					// The linked tile's plane is marked dirty, and createModel is called on its
					// wall and view-state entities. The models returned here are not added to
					// CachedFile.queue.
					SceneTile tile0 = tile.linked;
					
					// not blocker?
					boolean unblocked = !ObjectDefinition.isTileOccluded(tile0.plane, tileX, tileY, 0);
					if (unblocked) {
						// mark connecting tile as dirty for rendering
						SceneRendererArray.renderers[tile0.plane].markDirty(tileX, tileY);
					}
					
					// compute visibility of wall!
					TileRenderTarget wall = tile0.wallObject;
					if (wall != null) {
						if (DebugFlag.enabled) {
							// slotMask still holds the value from an earlier pass at this point,
							// because it is only updated further down.
							if ((wall.type & tile.slotMask) != 0) {
								TextureCombiner.setClosestLightsForWall(refresher, wall.type, plane, tileX, tileY);
							} else {
								TileMarker.markTile(refresher, level, tileX, tileY);
							}
							ComponentDrawer.renderContext.setLights(refresher.count, refresher.entries);
						}
						wall.createModel(ComponentDrawer.renderContext, (byte) -88);
					}
					
					// compute visibility of decorations!
					for (ViewState view = tile0.viewStates; view != null; view = view.next) {
						SceneEntity decor = view.entity;
						if (decor != null) {
							if (DebugFlag.enabled) {
								TileMarker.markTile(refresher, level, tileX, tileY);
								ComponentDrawer.renderContext.setLights(refresher.count, refresher.entries);
							}
							decor.createModel(ComponentDrawer.renderContext, (byte) -126);
						}
					}
				}
				
				// not blocker?
				boolean unblocked = !ObjectDefinition.isTileOccluded(plane, tileX, tileY, 0);
				// This flag is reused by the ground-object step below and is computed for this
				// tile's own plane.
				if (unblocked) {
					// mark the tile dirty on its plane's renderer
					SceneRendererArray.renderers[plane].markDirty(tileX, tileY);
					
					// compute visibility of floor-decor!
					AnchoredTarget floor = tile.floorDecor;
					// Only enabled floor decor is queued this early. Disabled floor decor is
					// queued after the walls, and enabled ground decor in the final pass, so each
					// kind joins the queue at a different point.
					if (floor != null && floor.enabled) {
						if (DebugFlag.enabled) {
							TileMarker.markTile(refresher, level, tileX, tileY);
							ComponentDrawer.renderContext.setLights(refresher.count, refresher.entries);
						}
						QueuedModel model = floor.createModel(ComponentDrawer.renderContext, (byte) -96);
						if (model != null) {
							// Every queued model in this method is tagged the same way: its source
							// object, then level, tileX and tileY in edgeCount, regionIndex and
							// vertexCount, and it is added with 4 as the first argument.
							model.source = floor;
							model.edgeCount = level;
							model.regionIndex = tileX;
							model.vertexCount = tileY;
							CachedFile.queue.add(4, model);
						}
					}
				}
				
				// compute direction (mask)
				int direction = 0;
				// With neither a wall nor a wall decoration, direction and mask stay 0 and
				// slotMask keeps its earlier value.
				int mask = 0;
				TileRenderTarget wall = tile.wallObject;
				WallDecoration deco = tile.wallDecor;
				if (wall != null || deco != null) {
					// direction is an index from 0 to 8. The x part is 0, 1 or 2 for tileX below,
					// on or above Texture2D.friendCheckCode. The y part is 6, 3 or 0 for tileY
					// below, on or above SceneCenter.tileY. So tileX above and tileY below the
					// reference gives 2+6 = 8.
					if (Texture2D.friendCheckCode == tileX) {
						direction += 1;
					} else if (Texture2D.friendCheckCode < tileX) {
						direction += 2;
					}
					if (SceneCenter.tileY == tileY) {
						direction += 3;
					} else if (SceneCenter.tileY > tileY) {
						direction += 6;
					}
					// mask picks which wall and decoration bits are queued in this pass; slotMask
					// keeps the bits that the final pass queues for the same direction.
					mask = PendingValueTable.backWalls[direction];
					tile.slotMask = PendingValueTable.frontWalls[direction];
				}
				
				// compute visibility of wall-objects!
				if (wall != null) {
					// remember which part of the wall is still pending
					if ((wall.type & PendingValueTable.pendingCorners[direction]) == 0) {
						tile.pendingMask = 0;
					} else if (wall.type == 16) {
						tile.pendingMask = 3;
						tile.pendingValue = PendingValueTable.northWest[direction];
						tile.pendingInverse = (byte) (3 - tile.pendingValue);
					} else if (wall.type == 32) {
						tile.pendingMask = 6;
						tile.pendingValue = PendingValueTable.northEast[direction];
						tile.pendingInverse = (byte) (6 - tile.pendingValue);
					} else if (wall.type == 64) {
						tile.pendingMask = 12;
						tile.pendingValue = PendingValueTable.southEast[direction];
						tile.pendingInverse = (byte) (12 - tile.pendingValue);
					} else {
						tile.pendingMask = 9;
						tile.pendingValue = PendingValueTable.values[direction];
						tile.pendingInverse = (byte) (9 - tile.pendingValue);
					}
					
					// immediate walls
					if ((wall.type & mask) != 0 && !ScanlineBuffer.isWallOccluded(plane, tileX, tileY, wall.type)) {
						if (DebugFlag.enabled) {
							TileMarker.markTile(refresher, level, tileX, tileY);
							ComponentDrawer.renderContext.setLights(refresher.count, refresher.entries);
						}
						QueuedModel model = wall.createModel(ComponentDrawer.renderContext, (byte) -110);
						if (model != null) {
							model.source = wall;
							model.edgeCount = level;
							model.regionIndex = tileX;
							model.vertexCount = tileY;
							CachedFile.queue.add(4, model);
						}
					}
					
					// second wall object
					TileRenderTarget wall2 = tile.wallObjectAlt;
					// The second wall uses the same mask test but sets no pending state.
					if (wall2 != null && (wall2.type & mask) != 0 && !ScanlineBuffer.isWallOccluded(plane, tileX, tileY, wall2.type)) {
						if (DebugFlag.enabled) {
							TileMarker.markTile(refresher, level, tileX, tileY);
							ComponentDrawer.renderContext.setLights(refresher.count, refresher.entries);
						}
						QueuedModel model = wall2.createModel(ComponentDrawer.renderContext, (byte) -73);
						if (model != null) {
							model.source = wall2;
							model.edgeCount = level;
							model.regionIndex = tileX;
							model.vertexCount = tileY;
							CachedFile.queue.add(4, model);
						}
					}
				}
				
				// compute visibility of wall decorations!
				if (deco != null && !ObjectDefinition.isTileOccluded(plane, tileX, tileY, deco.getSpan(-122))) {
					WallDecoration deco2 = tile.wallDecorAlt;
					
					// decoration in the current slot
					if ((deco.typeMask & mask) != 0) {
						if (DebugFlag.enabled) {
							TileMarker.markTile(refresher, level, tileX, tileY);
							ComponentDrawer.renderContext.setLights(refresher.count, refresher.entries);
						}
						QueuedModel model = deco.createModel(ComponentDrawer.renderContext, (byte) -57);
						if (model != null) {
							model.source = deco;
							model.edgeCount = level;
							model.regionIndex = tileX;
							model.vertexCount = tileY;
							CachedFile.queue.add(4, model);
						}
					}
					// type 256: pick one of the two decorations by the camera's side
					else if (deco.typeMask == 256) {
						// The decoration's offset from cameraX and cameraZ is mirrored by
						// rotation. Rotation 1 negates x, 2 negates both, 3 negates y, and 0
						// leaves both. With rotation 1, localX 10 and localY 5, x is -10 and y is
						// 5, so y < x fails and deco2 is queued if present.
						int localX = deco.anchorX - CameraXState.cameraX;
						int localY = deco.anchorY - CameraZState.cameraZ;
						int rotation = deco.rotation;
						int x;
						if (rotation == 1 || rotation == 2) {
							x = -localX;
						} else {
							x = localX;
						}
						int y;
						if (rotation == 2 || rotation == 3) {
							y = -localY;
						} else {
							y = localY;
						}
						if (DebugFlag.enabled) {
							TileMarker.markTile(refresher, level, tileX, tileY);
							ComponentDrawer.renderContext.setLights(refresher.count, refresher.entries);
						}
						// When deco2 is null and y is not less than x, nothing is queued, although
						// the debug lights were already set.
						if (y < x) {
							QueuedModel model = deco.createModel(ComponentDrawer.renderContext, (byte) -73);
							if (model != null) {
								model.source = deco;
								model.edgeCount = level;
								model.regionIndex = tileX;
								model.vertexCount = tileY;
								CachedFile.queue.add(4, model);
							}
						} else if (deco2 != null) {
							QueuedModel model = deco2.createModel(ComponentDrawer.renderContext, (byte) -125);
							if (model != null) {
								model.source = deco2;
								model.edgeCount = level;
								model.regionIndex = tileX;
								model.vertexCount = tileY;
								CachedFile.queue.add(4, model);
							}
						}
					}
				}
				
				// compute visibility of ground-objects!
				if (unblocked) {
					// Disabled floor and ground decor are queued here, after the walls, and only
					// when the tile is not occluded.
					AnchoredTarget floor = tile.floorDecor;
					if (floor != null && !floor.enabled) {
						if (DebugFlag.enabled) {
							TileMarker.markTile(refresher, level, tileX, tileY);
							ComponentDrawer.renderContext.setLights(refresher.count, refresher.entries);
						}
						QueuedModel model = floor.createModel(ComponentDrawer.renderContext, (byte) -99);
						if (model != null) {
							model.source = floor;
							model.edgeCount = level;
							model.regionIndex = tileX;
							model.vertexCount = tileY;
							CachedFile.queue.add(4, model);
						}
					}
					AnchoredTarget ground = tile.groundDecor;
					if (ground != null && !ground.enabled) {
						if (DebugFlag.enabled) {
							TileMarker.markTile(refresher, level, tileX, tileY);
							ComponentDrawer.renderContext.setLights(refresher.count, refresher.entries);
						}
						QueuedModel model = ground.createModel(ComponentDrawer.renderContext, (byte) -111);
						if (model != null) {
							model.source = ground;
							model.edgeCount = level;
							model.regionIndex = tileX;
							model.vertexCount = tileY;
							CachedFile.queue.add(4, model);
						}
					}
				}
				
				// wall markers
				byte wallFlags = tile.wallFlags;
				// Each wall-flag bit pushes the neighbour on that side toward the reference line
				// back onto the command queue, provided that neighbour is visible. The bit sides
				// match the wait checks above.
				if (wallFlags != 0) {
					SceneTile tile0;
					// For example, with tileX left of the reference and bit 4 set, tile x+1
					// (nearer the reference) is enqueued.
					if (tileX < Texture2D.friendCheckCode && (wallFlags & 4) != 0) {
						tile0 = levelTiles[tileX + 1][tileY];
						if (tile0 != null && tile0.visible) {
							Texture2D.commandQueue.enqueueDetach(127, tile0);
						}
					}
					if (tileY < SceneCenter.tileY && (wallFlags & 2) != 0) {
						tile0 = levelTiles[tileX][tileY + 1];
						if (tile0 != null && tile0.visible) {
							Texture2D.commandQueue.enqueueDetach(124, tile0);
						}
					}
					if (tileX > Texture2D.friendCheckCode && (wallFlags & 1) != 0) {
						tile0 = levelTiles[tileX - 1][tileY];
						if (tile0 != null && tile0.visible) {
							Texture2D.commandQueue.enqueueDetach(106, tile0);
						}
					}
					if (tileY > SceneCenter.tileY && (wallFlags & 8) != 0) {
						tile0 = levelTiles[tileX][tileY - 1];
						if (tile0 != null && tile0.visible) {
							Texture2D.commandQueue.enqueueDetach(106, tile0);
						}
					}
				}
			}
			
			// pending wall: draw it once no view state matches the pending mask
			if (tile.pendingMask != 0) {
				// The held-back wall is drawn only once no view-state entity still waits on the
				// held-back side.
				boolean visible = true;
				for (ViewState view = tile.viewStates; view != null; view = view.next) {
					// An entity blocks while it has not been drawn this frame and its stackDepth
					// bits under pendingMask equal pendingValue.
					if (view.entity.lastFrame != FrameCounter.frame && (view.stackDepth & tile.pendingMask) == tile.pendingValue) {
						visible = false;
						break;
					}
				}
				if (visible) {
					TileRenderTarget wall = tile.wallObject;
					if (!ScanlineBuffer.isWallOccluded(plane, tileX, tileY, wall.type)) {
						if (DebugFlag.enabled) {
							// For the corner types 16, 32, 64 and 128, the debug lights may come
							// from the diagonal neighbour on the side chosen by the offset
							// comparison, if that neighbour is in bounds; otherwise they come from
							// this tile.
							if (wall.type >= 16) {
								int deltaX = tileX - Texture2D.friendCheckCode;
								int deltaY = tileY - SceneCenter.tileY;
								if (wall.type == 16) {
									if (deltaY + SceneScale.halfTile < deltaX - SceneScale.halfTile && tileX > 0 && tileY <= DebugFlag.spareCounterA) {
										TileMarker.markTile(refresher, level, tileX - 1, tileY + 1);
									} else {
										TileMarker.markTile(refresher, level, tileX, tileY);
									}
								} else if (wall.type == 32) {
									if (deltaY + SceneScale.halfTile < -deltaX - SceneScale.halfTile && tileX < SceneBounds.sizeX - 1 && tileY < DebugFlag.spareCounterA) {
										TileMarker.markTile(refresher, level, tileX + 1, tileY + 1);
									} else {
										TileMarker.markTile(refresher, level, tileX, tileY);
									}
								} else if (wall.type == 64) {
									if (deltaY - SceneScale.halfTile > deltaX + SceneScale.halfTile && tileX < SceneBounds.sizeX - 1 && tileY > 0) {
										TileMarker.markTile(refresher, level, tileX + 1, tileY - 1);
									} else {
										TileMarker.markTile(refresher, level, tileX, tileY);
									}
								} else if (wall.type == 128) {
									if (deltaY - SceneScale.halfTile > -deltaX + SceneScale.halfTile && tileX > 0 && tileY > 0) {
										TileMarker.markTile(refresher, level, tileX - 1, tileY - 1);
									} else {
										TileMarker.markTile(refresher, level, tileX, tileY);
									}
								} else {
									TileMarker.markTile(refresher, level, tileX, tileY);
								}
							} else {
								TileMarker.markTile(refresher, level, tileX, tileY);
							}
							ComponentDrawer.renderContext.setLights(refresher.count, refresher.entries);
						}
						QueuedModel obj = wall.createModel(ComponentDrawer.renderContext, (byte) -85);
						if (obj != null) {
							obj.source = wall;
							obj.edgeCount = level;
							obj.regionIndex = tileX;
							obj.vertexCount = tileY;
							CachedFile.queue.add(4, obj);
						}
					}
					// Cleared only once the wall is unblocked, even if occlusion kept it out of
					// the queue; a blocked wall keeps pendingMask for a later call.
					tile.pendingMask = 0;
				}
			}
			
			// compute visibility of area objects spanning several tiles
			if (tile.dirty) {
				try {
					// dirty is cleared first and set again by any entity that must wait, so it
					// stays set only while work remains.
					tile.dirty = false;
					int count = 0;
					SCAN:
					for (ViewState view = tile.viewStates; view != null; view = view.next) {
						SceneEntity decor = view.entity;
						// Entities already stamped with the current frame were drawn from another
						// tile and are skipped.
						if (decor.lastFrame != FrameCounter.frame) {
							for (int x = decor.minX; x <= decor.maxX; x++) {
								for (int y = decor.minY; y <= decor.maxY; y++) {
									SceneTile tile0 = levelTiles[x][y];
									// A covered tile still awaiting its recheck postpones this
									// entity by leaving this tile dirty.
									if (tile0.needsRecheck) {
										tile.dirty = true;
										continue SCAN;
									}
									if (tile0.pendingMask != 0) {
										// dir sets bit 1 when the entity extends to x-1 of the
										// covered cell, 4 for x+1, 8 for y-1 and 2 for y+1. The
										// bits under that cell's pendingMask are compared with
										// this tile's pendingInverse.
										int dir = 0;
										if (x > decor.minX) {
											dir++;
										}
										if (x < decor.maxX) {
											dir += 4;
										}
										if (y > decor.minY) {
											dir += 8;
										}
										if (y < decor.maxY) {
											dir += 2;
										}
										if ((dir & tile0.pendingMask) == tile.pendingInverse) {
											tile.dirty = true;
											continue SCAN;
										}
									}
								}
							}
							// The score is the entity's farthest extent from the reference column
							// plus its farthest from the reference row. With the reference at 10
							// and 10, x 8..9 gives max(2,-1) = 2 and y 12..13 gives max(-2,3) = 3,
							// so the score is 5.
							int scoreX = Texture2D.friendCheckCode - decor.minX;
							int originX = decor.maxX - Texture2D.friendCheckCode;
							if (originX > scoreX) {
								scoreX = originX;
							}
							int scoreY = SceneCenter.tileY - decor.minY;
							int originY = decor.maxY - SceneCenter.tileY;
							if (originY > scoreY) {
								scoreY = originY;
							}
							refresher.candidates[count] = decor;
							refresher.candidateScores[count++] = scoreX + scoreY;
						}
					}
					
					// draw the candidates farthest first, ties broken by distance to the camera
					while (count > 0) {
						// Each round picks the highest-scoring candidate not yet stamped this
						// frame. Stamping it ends the loop after at most count rounds.
						int bestScore = -50;
						int bestLocation = -1;
						for (int i = 0; i < count; i++) {
							SceneEntity decor = refresher.candidates[i];
							if (decor.lastFrame != FrameCounter.frame) {
								int score = refresher.candidateScores[i];
								if (score > bestScore) {
									bestScore = score;
									bestLocation = i;
								} else if (score == bestScore) {
									// On equal scores, the candidate with the larger squared
									// distance from cameraX and cameraZ to its worldX and worldZ
									// wins.
									int deltaX0 = decor.worldX - CameraXState.cameraX;
									int deltaY0 = decor.worldZ - CameraZState.cameraZ;
									int deltaX1 = refresher.candidates[bestLocation].worldX - CameraXState.cameraX;
									int deltaY1 = refresher.candidates[bestLocation].worldZ - CameraZState.cameraZ;
									if (deltaX0 * deltaX0 + deltaY0 * deltaY0 > deltaX1 * deltaX1 + deltaY1 * deltaY1) {
										bestLocation = i;
									}
								}
							}
						}
						if (bestLocation == -1) {
							break;
						}
						SceneEntity decor = refresher.candidates[bestLocation];
						// Stamping before the occlusion test means an occluded entity is not
						// retried this frame either.
						decor.lastFrame = FrameCounter.frame;
						if (!AreaVisibility.isAreaOccluded(plane, decor.minX, decor.maxX, decor.minY, decor.maxY, decor.getLastResult(3891))) {
							if (DebugFlag.enabled) {
								if (decor.edgeType != 0) {
									TileMarker.markTile(refresher, level, tileX, tileY);
									int deltaX = tileX - Texture2D.friendCheckCode;
									int deltaY = tileY - SceneCenter.tileY;
									// edgeType 2 and the other nonzero types choose the pair of
									// neighbour tiles passed to pruneEntries by the sign of the
									// offset from the reference.
									if (decor.edgeType == 2) {
										if (deltaY > -deltaX) {
											ConfigKeyTableK.pruneEntries(refresher, level, tileX, tileY - 1, tileX - 1, tileY);
										} else {
											ConfigKeyTableK.pruneEntries(refresher, level, tileX, tileY + 1, tileX + 1, tileY);
										}
									} else if (deltaY > deltaX) {
										ConfigKeyTableK.pruneEntries(refresher, level, tileX, tileY - 1, tileX + 1, tileY);
									} else {
										ConfigKeyTableK.pruneEntries(refresher, level, tileX, tileY + 1, tileX - 1, tileY);
									}
								} else {
									EdgeMarker.markEdge(refresher, level, decor.minX, decor.minY, decor.maxX, decor.maxY);
								}
								ComponentDrawer.renderContext.setLights(refresher.count, refresher.entries);
							}
							QueuedModel obj = decor.createModel(ComponentDrawer.renderContext, (byte) -82);
							if (obj != null) {
								obj.source = decor;
								obj.edgeCount = level;
								// The model is tagged with the entity's footprint origin, not with
								// the current tile.
								obj.regionIndex = decor.minX;
								obj.vertexCount = decor.minY;
								CachedFile.queue.add(4, obj);
							}
						}
						// Every covered tile is requeued: those with pending walls first, and the
						// other visible tiles apart from this one, so they can finish their own
						// passes.
						for (int x = decor.minX; x <= decor.maxX; x++) {
							for (int y = decor.minY; y <= decor.maxY; y++) {
								SceneTile tile2 = levelTiles[x][y];
								if (tile2.pendingMask != 0) {
									Texture2D.commandQueue.enqueueDetach(123, tile2);
								} else if ((x != tileX || y != tileY) && tile2.visible) {
									Texture2D.commandQueue.enqueueDetach(126, tile2);
								}
							}
						}
					}
					// Returning here keeps the tile visible and skips the final pass until the
					// waiting entities are resolved.
					if (tile.dirty) {
						return;
					}
				} catch (Exception e) {
					// Any exception from this pass clears dirty, so the tile is not retried, and
					// processing goes on to the later passes.
					tile.dirty = false;
				}
			}
			
			// scene flag bounds for this tile
			if (tile.sceneFlags != null && tile.sceneFlagsByte == (byte) (RenderPassFlags.flagMask & 255)) {
				// Only the low eight bits of RenderPassFlags.flagMask are compared, because
				// sceneFlagsByte is a byte.
				ClientSceneFlags flags = tile.sceneFlags;
				int topY = SceneRendererArray.renderers[level].getTileLevel(tileX, tileY);
				int bottomY;
				if (level < SceneLimits.levelCount - 1) {
					// topY - bottomY equals the next level's getTileLevel, so the two points
					// passed to R span from this level to the one above. On the top level the span
					// is 8 << SceneScale.tileShift.
					bottomY = SceneRendererArray.renderers[level].getTileLevel(tileX, tileY) - SceneRendererArray.renderers[level + 1].getTileLevel(tileX, tileY);
				} else {
					bottomY = 8 << SceneScale.tileShift;
				}
				
				// project the top and the bottom of the tile column
				Projection.projector.R(baseX, topY, baseY, refresher.projected);
				// Element 2 of refresher.projected is read after each call to
				// Projection.projector.R.
				int y0 = refresher.projected[2];
				Projection.projector.R(baseX, topY - bottomY, baseY, refresher.projected);
				int y1 = refresher.projected[2];
				int topScreenY;
				int bottomScreenY;
				// The two values are ordered so minY never exceeds maxY, whichever way the
				// projection turned the column.
				if (y0 > y1) {
					topScreenY = y1;
					bottomScreenY = y0;
				} else {
					topScreenY = y0;
					bottomScreenY = y1;
				}
				// Both bounds are widened by TileMarginConstants.margin before being stored.
				topScreenY -= TileMarginConstants.margin;
				bottomScreenY += TileMarginConstants.margin;
				flags.minY = topScreenY;
				flags.maxY = bottomScreenY;
				flags.active = true;
				
				// add to frame visibility
				ComponentDrawer.renderContext.setSceneState(flags);
			}
			
			// neighbor propagation!
			if (tile.visible && tile.pendingMask == 0) {
				// The final pass runs only after any held-back wall is done. It clears visible, so
				// it happens at most once until something marks the tile visible again.
				SceneTile tile0;
				// wait while a visible neighbour is still pending
				if (tileX <= Texture2D.friendCheckCode && tileX > TileBoundsX.unusedCallCount) {
					// Unlike the recheck wait, any visible neighbour on the far side blocks here,
					// with no wall-flag exception.
					tile0 = levelTiles[tileX - 1][tileY];
					if (tile0 != null && tile0.visible) {
						return;
					}
				}
				if (tileX >= Texture2D.friendCheckCode && tileX < SceneBounds.sizeX - 1) {
					tile0 = levelTiles[tileX + 1][tileY];
					if (tile0 != null && tile0.visible) {
						return;
					}
				}
				if (tileY <= SceneCenter.tileY && tileY > TileMinX.start) {
					tile0 = levelTiles[tileX][tileY - 1];
					if (tile0 != null && tile0.visible) {
						return;
					}
				}
				if (tileY >= SceneCenter.tileY && tileY < SceneBounds.sizeY - 1) {
					tile0 = levelTiles[tileX][tileY + 1];
					if (tile0 != null && tile0.visible) {
						return;
					}
				}
				
				// disable tile visibility
				tile.visible = false;
				
				// decrease the active tile count
				ProcessState.visibleTileCount--;
				
				// compute visibility of ground-objects again...
				AnchoredTarget floorOverlay = tile.groundDecor;
				// Enabled ground decor is queued last of the floor items.
				if (floorOverlay != null && floorOverlay.enabled) {
					if (DebugFlag.enabled) {
						TileMarker.markTile(refresher, level, tileX, tileY);
						ComponentDrawer.renderContext.setLights(refresher.count, refresher.entries);
					}
					QueuedModel obj = floorOverlay.createModel(ComponentDrawer.renderContext, (byte) -108);
					if (obj != null) {
						obj.source = floorOverlay;
						obj.edgeCount = level;
						obj.regionIndex = tileX;
						obj.vertexCount = tileY;
						CachedFile.queue.add(4, obj);
					}
				}
				
				// compute visibility of wall-decorations again...
				if (tile.slotMask != 0) {
					// The front pass uses slotMask, the frontWalls entry saved in the recheck
					// pass.
					WallDecoration decor = tile.wallDecor;
					if (decor != null && !ObjectDefinition.isTileOccluded(plane, tileX, tileY, decor.getSpan(-100))) {
						// decoration in the current slot
						if ((decor.typeMask & tile.slotMask) != 0) {
							if (DebugFlag.enabled) {
								TileMarker.markTile(refresher, level, tileX, tileY);
								ComponentDrawer.renderContext.setLights(refresher.count, refresher.entries);
							}
							QueuedModel model = decor.createModel(ComponentDrawer.renderContext, (byte) -51);
							if (model != null) {
								model.source = decor;
								model.edgeCount = level;
								model.regionIndex = tileX;
								model.vertexCount = tileY;
								CachedFile.queue.add(4, model);
							}
						}
						// type 256: pick one of the two decorations by the camera's side
						else if (decor.typeMask == 256) {
							// Same mirroring as the first pass, but the comparison is reversed: y
							// > x selects decor. When y equals x, both passes choose decor2.
							int localX = decor.anchorX - CameraXState.cameraX;
							int localY = decor.anchorY - CameraZState.cameraZ;
							int rotation = decor.rotation;
							int x;
							if (rotation == 1 || rotation == 2) {
								x = -localX;
							} else {
								x = localX;
							}
							int y;
							if (rotation == 2 || rotation == 3) {
								y = -localY;
							} else {
								y = localY;
							}
							if (DebugFlag.enabled) {
								TileMarker.markTile(refresher, level, tileX, tileY);
								ComponentDrawer.renderContext.setLights(refresher.count, refresher.entries);
							}
							WallDecoration decor2 = tile.wallDecorAlt;
							if (y > x) {
								QueuedModel model = decor.createModel(ComponentDrawer.renderContext, (byte) -75);
								if (model != null) {
									model.source = decor;
									model.edgeCount = level;
									model.regionIndex = tileX;
									model.vertexCount = tileY;
									CachedFile.queue.add(4, model);
								}
							} else if (decor2 != null) {
								QueuedModel model = decor2.createModel(ComponentDrawer.renderContext, (byte) -65);
								if (model != null) {
									model.source = decor2;
									model.edgeCount = level;
									model.regionIndex = tileX;
									model.vertexCount = tileY;
									CachedFile.queue.add(4, model);
								}
							}
						}
					}
					
					// compute visibility of wall-objects again...
					TileRenderTarget wall = tile.wallObject;
					// Here wall2 is queued before wall, the opposite of the recheck pass.
					TileRenderTarget wall2 = tile.wallObjectAlt;
					if (wall2 != null && (wall2.type & tile.slotMask) != 0 && !ScanlineBuffer.isWallOccluded(plane, tileX, tileY, wall2.type)) {
						if (DebugFlag.enabled) {
							// The debug lights use level here where the recheck pass used plane.
							TextureCombiner.setClosestLightsForWall(refresher, wall2.type, level, tileX, tileY);
							ComponentDrawer.renderContext.setLights(refresher.count, refresher.entries);
						}
						QueuedModel model = wall2.createModel(ComponentDrawer.renderContext, (byte) -77);
						if (model != null) {
							model.source = wall2;
							model.edgeCount = level;
							model.regionIndex = tileX;
							model.vertexCount = tileY;
							CachedFile.queue.add(4, model);
						}
					}
					if (wall != null && (wall.type & tile.slotMask) != 0 && !ScanlineBuffer.isWallOccluded(plane, tileX, tileY, wall.type)) {
						if (DebugFlag.enabled) {
							TextureCombiner.setClosestLightsForWall(refresher, wall.type, level, tileX, tileY);
							ComponentDrawer.renderContext.setLights(refresher.count, refresher.entries);
						}
						QueuedModel model = wall.createModel(ComponentDrawer.renderContext, (byte) -107);
						if (model != null) {
							model.source = wall;
							model.edgeCount = level;
							model.regionIndex = tileX;
							model.vertexCount = tileY;
							CachedFile.queue.add(4, model);
						}
					}
				}
				
				// check neighbors and mark visibility...
				if (level < SceneLimits.levelCount - 1) {
					// The tile above is handed over with prependDetach rather than enqueueDetach.
					tile0 = SceneTileGrid.tiles[level + 1][tileX][tileY];
					if (tile0 != null && tile0.visible) {
						Texture2D.commandQueue.prependDetach(tile0, 5000);
					}
				}
				if (tileX < Texture2D.friendCheckCode) {
					// Each neighbour on the near side of the reference line is enqueued when
					// visible, so processing moves inward toward the reference tile.
					tile0 = levelTiles[tileX + 1][tileY];
					if (tile0 != null && tile0.visible) {
						Texture2D.commandQueue.enqueueDetach(104, tile0);
					}
				}
				if (tileY < SceneCenter.tileY) {
					tile0 = levelTiles[tileX][tileY + 1];
					if (tile0 != null && tile0.visible) {
						Texture2D.commandQueue.enqueueDetach(93, tile0);
					}
				}
				if (tileX > Texture2D.friendCheckCode) {
					tile0 = levelTiles[tileX - 1][tileY];
					if (tile0 != null && tile0.visible) {
						Texture2D.commandQueue.enqueueDetach(117, tile0);
					}
				}
				if (tileY > SceneCenter.tileY) {
					tile0 = levelTiles[tileX][tileY - 1];
					if (tile0 != null && tile0.visible) {
						Texture2D.commandQueue.enqueueDetach(95, tile0);
					}
				}
			}
		}
	}
	
	/**
	 * Returns a new array of length size filled from data starting at index toCopy; for example,
	 * toCopy 2 and size 3 give data[2..4]. A negative size throws NegativeArraySizeException at
	 * the allocation.
	 */
	final static float[] copyFloatArray(int toCopy, int size, float[] data) {
		SceneRenderer.callCount++;
		float[] results = new float[size];
		ArrayUtils.copyFloats(data, toCopy, results, 0, size);
		return results;
	}
	
	abstract void fillBuffers(int startX, int startY, int[] buffer0, int[] buffer1, int[] buffer2, int[] buffer3, int[] buffer4, int[] buffer5, int[] buffer6, int[] buffer7, int[] buffer8, int[] buffer9, int[] buffer10, int y0, int y1, int y2, boolean mirror);
	
	abstract void applyLight(Light light, int[] data);
	
	abstract void shadeTile(int x, int y, int shade);
	
	abstract void drawStrip(int startX, int startY, int[] pixels, int[] colors, int[] shadows, int[] heightMap, int[] minimap, int[] hues, int[] saturations, int[] lightness, int y0, int y1, int y2, boolean mirror);
	
	/**
	 * Called above on StandardRegion.standardGrounds[0] with the world coordinates of a tile
	 * centre.
	 */
	abstract int getHeight(int x, int y);
	
	/**
	 * Called above with tile coordinates; the difference between two consecutive levels gives the
	 * height of a tile column.
	 */
	abstract int getTileLevel(int x, int y);
	
	abstract boolean canDrawAt(ConsoleBuffer buffer, int h, int i, int j, int depth, boolean mirror);
	
	abstract void flush();
	
	abstract void drawOverlay(ConsoleBuffer buffer, int h, int i, int j, int depth, boolean mirror);
	
	/**
	 * tileSize is consumed by the loop, and sizeShift relies on its default of 0.
	 */
	SceneRenderer(int width, int height, int tileSize) {
		this.height = height;
		this.width = width;
		// log2 of the tile size
		while (tileSize > 1) {
			// Halving until tileSize is 1 or less counts floor(log2): 100 goes 50, 25, 12, 6, 3,
			// 1, which is six shifts.
			tileSize >>= 1;
			this.sizeShift++;
		}
		// Rounds down to a power of two, so 100 becomes 64 and 64 stays 64.
		this.size = 1 << this.sizeShift;
	}
}
