/**
 * Serves UnderlayDefinition records through a 128-entry keyed cache in front of group 1 of a file
 * store, and the constructor loads that group up front. loadEntry returns a cached record or
 * reads, decodes and caches one, while store, clearCache and dispose maintain the cache. Each
 * cache access holds the cache's lock, and file reads hold the store's lock. The static
 * collectVisible filters occluder records against clip planes and the visibility map and writes
 * their camera-relative slopes into SpriteCache.locations. adjustViewport clamps zoom and
 * letterboxes the view area.
 */
final class ResourceCache2 {
	private OpcodeCache fileStore;
	private KeyedCache cache = new KeyedCache(128);
	static int getCalls;
	static int putCalls;
	static int checkCalls;
	static int releaseCalls;
	static int resizeCalls;
	static int[] scratchSlots = new int[250];
	static int menuHeight;
	static int clearCalls;
	static PixelCache pixelCache = new PixelCache(0);

	final void store(int key, int mode) {
		// Any mode above -43 empties the whole cache before the keyed trim.
		if (mode > -43) {
			clearCache(-78);
		}
		synchronized (cache) {
			cache.trim(key, 14583);
		}
		putCalls++;
	}

	static final boolean checkFlag(byte flag, int i, int i1) {
		checkCalls++;
		// Only the flag is tested: any value above -44 gives true, and the other two arguments are
		// ignored.
		if (flag > -44) {
			return true;
		}
		return false;
	}

	// Collects the records that touch a visible tile and stores their slopes relative to the camera.
	static final void collectVisible() {
		BaseOffset.visibleCount = 0;
		l1: for (int i = 0; i < ObjectDefinitionLoader2.nextSlot; i++) {
			Occluder local = LocationStore.records[i];
			if (ClipPlanes.planeHeights != null) {
				for (int j = 0; j < ClipPlanes.planeHeights.length; j++) {
					// A record is dropped when some plane whose height is not -1000000 has, on
					// every axis, at least one record endpoint inside it. That means at or below
					// the height, between clipMinX and clipMaxX, and between clipMinZ and
					// clipMaxZ.
					if (ClipPlanes.planeHeights[j] != -1000000
							&& (local.y1 <= ClipPlanes.planeHeights[j] || local.y2 <= ClipPlanes.planeHeights[j])
							&& (local.x1 <= ClipLimits.clipMaxX[j] || local.x2 <= ClipLimits.clipMaxX[j])
							&& (local.x1 >= LinkedNode.clipMinX[j] || local.x2 >= LinkedNode.clipMinX[j])
							&& (local.z1 <= RenderPassFlags.clipMaxZ[j] || local.z2 <= RenderPassFlags.clipMaxZ[j])
							&& (local.z1 >= MapIndexes.clipMinZ[j] || local.z2 >= MapIndexes.clipMinZ[j])) {
						continue l1;
					}
				}
			}
			// Type 1 spans z at a fixed x tile. Adding tileRadius maps tile offsets from the
			// camera into 0..2*radius, so with radius 25 a tile three below the camera's x tile
			// gives k = 22.
			if (local.type == 1) {
				int k = local.tileX1 - CameraTiles.friendCheckCode + PlayerModel.tileRadius;
				if (k >= 0 && k <= PlayerModel.tileRadius + PlayerModel.tileRadius) {
					int l = local.tileZ1 - ViewOrigin.tileZ + PlayerModel.tileRadius;
					// The z span is clipped to the window: a start below 0 becomes 0 and an end
					// past 2*radius is capped, while a span lying wholly outside skips the record.
					if (l < 0) {
						l = 0;
					} else if (l > PlayerModel.tileRadius + PlayerModel.tileRadius) {
						continue;
					}
					int k1 = local.tileZ2 - ViewOrigin.tileZ + PlayerModel.tileRadius;
					if (k1 > PlayerModel.tileRadius + PlayerModel.tileRadius) {
						k1 = PlayerModel.tileRadius + PlayerModel.tileRadius;
					} else if (k1 < 0) {
						continue;
					}
					int l1 = 0;
					while (l <= k1)
						if (ActorBase.visibilityMap[k][l++]) {
							l1 = 1;
							break;
						}
					if (l1 != 0) {
						// Records closer than minDistance along x, on either side, are skipped so
						// the slope divisor stays large. Otherwise the sign picks orientation 1 or
						// 2, and i2 is made positive.
						int i2 = DefinitionCache2.idleCount - local.x1;
						if (i2 > ClientSceneFlags.minDistance)
							local.orientation = 1;
						else {
							if (i2 >= -ClientSceneFlags.minDistance)
								continue;
							local.orientation = 2;
							i2 = -i2;
						}
						// Shift binds looser than minus, so this is ((z1 - camera z) << 8) /
						// distance, a slope with eight fraction bits. A difference of 512 at
						// distance 1024 gives 128.
						local.zSlope1 = (local.z1 - CameraState.unusedCount << 8) / i2;
						local.zSlope2 = (local.z2 - CameraState.unusedCount << 8) / i2;
						local.ySlope1 = (local.y1 - TextResolver.spareCount << 8) / i2;
						local.ySlope2 = (local.y2 - TextResolver.spareCount << 8) / i2;
						SpriteCache.locations[BaseOffset.visibleCount++] = local;
					}
				}
			} else if (local.type == 2) {
				// Type 2 mirrors type 1 with the axes swapped: a fixed z row, an x span, and
				// orientation 3 or 4 chosen from the z distance.
				int l = local.tileZ1 - ViewOrigin.tileZ + PlayerModel.tileRadius;
				if (l >= 0 && l <= PlayerModel.tileRadius + PlayerModel.tileRadius) {
					int i1 = local.tileX1 - CameraTiles.friendCheckCode + PlayerModel.tileRadius;
					if (i1 < 0) {
						i1 = 0;
					} else if (i1 > PlayerModel.tileRadius + PlayerModel.tileRadius) {
						continue;
					}
					int l1 = local.tileX2 - CameraTiles.friendCheckCode + PlayerModel.tileRadius;
					if (l1 > PlayerModel.tileRadius + PlayerModel.tileRadius) {
						l1 = PlayerModel.tileRadius + PlayerModel.tileRadius;
					} else if (l1 < 0) {
						continue;
					}
					int j2 = 0;
					while (i1 <= l1)
						if (ActorBase.visibilityMap[i1++][l]) {
							j2 = 1;
							break;
						}
					if (j2 != 0) {
						int k2 = CameraState.unusedCount - local.z1;
						if (k2 > ClientSceneFlags.minDistance) {
							local.orientation = 3;
						} else {
							if (k2 >= -ClientSceneFlags.minDistance)
								continue;
							local.orientation = 4;
							k2 = -k2;
						}
						local.xSlope1 = (local.x1 - DefinitionCache2.idleCount << 8) / k2;
						local.xSlope2 = (local.x2 - DefinitionCache2.idleCount << 8) / k2;
						local.ySlope1 = (local.y1 - TextResolver.spareCount << 8) / k2;
						local.ySlope2 = (local.y2 - TextResolver.spareCount << 8) / k2;
						SpriteCache.locations[BaseOffset.visibleCount++] = local;
					}
				}
			} else if (local.type == 4) {
				// Type 4 needs its height above the camera to exceed minHeight, which also keeps
				// j1 a positive divisor. It then searches the whole clipped x-by-z rectangle, and
				// break l4 leaves both loops at the first visible tile.
				int j1 = local.y1 - TextResolver.spareCount;
				if (j1 > CameraZoom.minHeight) {
					int i2 = local.tileZ1 - ViewOrigin.tileZ + PlayerModel.tileRadius;
					if (i2 < 0) {
						i2 = 0;
					} else if (i2 > PlayerModel.tileRadius + PlayerModel.tileRadius) {
						continue;
					}
					int k2 = local.tileZ2 - ViewOrigin.tileZ + PlayerModel.tileRadius;
					if (k2 > PlayerModel.tileRadius + PlayerModel.tileRadius) {
						k2 = PlayerModel.tileRadius + PlayerModel.tileRadius;
					} else if (k2 < 0) {
						continue;
					}
					int l2 = local.tileX1 - CameraTiles.friendCheckCode + PlayerModel.tileRadius;
					if (l2 < 0) {
						l2 = 0;
					} else if (l2 > PlayerModel.tileRadius + PlayerModel.tileRadius) {
						continue;
					}
					int i3 = local.tileX2 - CameraTiles.friendCheckCode + PlayerModel.tileRadius;
					if (i3 > PlayerModel.tileRadius + PlayerModel.tileRadius) {
						i3 = PlayerModel.tileRadius + PlayerModel.tileRadius;
					} else if (i3 < 0) {
						continue;
					}
					int j3 = 0;
					l4: for (int k3 = l2; k3 <= i3; k3++)
						for (int i4 = i2; i4 <= k2; i4++)
							if (ActorBase.visibilityMap[k3][i4]) {
								j3 = 1;
								break l4;
							}
					if (j3 != 0) {
						local.orientation = 5;
						local.xSlope1 = (local.x1 - DefinitionCache2.idleCount << 8) / j1;
						local.xSlope2 = (local.x2 - DefinitionCache2.idleCount << 8) / j1;
						local.zSlope1 = (local.z1 - CameraState.unusedCount << 8) / j1;
						local.zSlope2 = (local.z2 - CameraState.unusedCount << 8) / j1;
						SpriteCache.locations[BaseOffset.visibleCount++] = local;
					}
				}
			}
		}
	}

	final void clearCache(int i) {
		clearCalls++;
		synchronized (cache) {
			cache.clear(true);
		}
		if (i != 29793)
			menuHeight = -26;
	}

	final UnderlayDefinition loadEntry(int key, int mode) {
		getCalls++;
		UnderlayDefinition defs;
		// The cache lock is released during the file read, so two callers may both miss and decode
		// the same key.
		synchronized (cache) {
			defs = (UnderlayDefinition) cache.get(key, -41);
		}
		if (defs != null)
			return defs;
		byte[] bytes;
		synchronized (fileStore) {
			bytes = fileStore.getFile(1, key);
		}
		// A missing file still yields a default record, and it is cached, so later calls for that
		// key hit the cache while the record stays there.
		defs = new UnderlayDefinition();
		if (bytes != null)
			defs.decode(-1, new StreamBuffer(bytes));
		synchronized (cache) {
			cache.put(key, true, defs);
		}
		return defs;
	}

	// Clamps the zoom to its limits and, when the aspect falls outside its range, shrinks the area and draws black bars.
	static final void adjustViewport(boolean drawBars, int i1, int j, int k, byte b, int l) {
		// Nothing happens unless b is -112. The way the bars are placed shows l and k acting as
		// width and height, and j and i1 as the left and top edges.
		if (b == -112) {
			if (l < 1)
				l = 1;
			resizeCalls++;
			if (k < 1)
				k = 1;
			// Width past 334 is mapped to 0..100 and used to interpolate zoom. For example, l =
			// 384 gives i2 = 50, halfway from zoomStart to zoomEnd, before clamping to
			// minZoom..maxZoom.
			int i2 = -334 + l;
			if (i2 >= 0) {
				if (i2 > 100)
					i2 = 100;
			} else
				i2 = 0;
			int j2 = BitMath.zoomStart + i2 * (ZoomRange.zoomEnd - BitMath.zoomStart) / 100;
			if (ZoomClamp.minZoom > j2)
				j2 = ZoomClamp.minZoom;
			else if (ZoomCap.maxZoom < j2)
				j2 = ZoomCap.maxZoom;
			// k2 grows with width over height and is compared with CachedFileBuffer.mode as a
			// lower bound and TileBoundsX.sentinel as an upper bound.
			int k2 = l * j2 * 512 / (334 * k);
			if (CachedFileBuffer.mode <= k2) {
				// When the view is too wide, zoom is refit to the upper limit. If that falls under
				// minZoom, zoom is clamped, and equal bars of width l2 on the left and right
				// narrow the area.
				if (TileBoundsX.sentinel < k2) {
					short upperLimit = TileBoundsX.sentinel;
					j2 = k * (upperLimit * 334) / (512 * l);
					if (ZoomClamp.minZoom > j2) {
						j2 = ZoomClamp.minZoom;
						int l2 = (-(k * upperLimit * 334 / (j2 * 512)) + l) / 2;
						if (drawBars) {
							ComponentDrawer.renderContext.F();
							ComponentDrawer.renderContext.C(j, k, l2, i1, -16777216, 0);
							ComponentDrawer.renderContext.C(-l2 + (l + j), k, l2, i1, -16777216, 0);
						}
						l -= 2 * l2;
						j += l2;
					}
				}
			} else {
				// When the view is too tall, zoom is refit to the lower limit. If that exceeds
				// maxZoom, bars of height i3 at the top and bottom shorten the area.
				short lowerLimit = CachedFileBuffer.mode;
				j2 = lowerLimit * (k * 334) / (l * 512);
				if (j2 > ZoomCap.maxZoom) {
					j2 = ZoomCap.maxZoom;
					int i3 = (-(512 * (j2 * l) / (334 * lowerLimit)) + k) / 2;
					if (drawBars) {
						ComponentDrawer.renderContext.F();
						ComponentDrawer.renderContext.C(j, i3, l, i1, -16777216, 0);
						ComponentDrawer.renderContext.C(j, i3, l, i1 + k + -i3, -16777216, 0);
					}
					i1 += i3;
					k -= i3 * 2;
				}
			}
			// The final area and the derived scale are written to static fields.
			Class16.flagCount = (short) k;
			ViewportOrigin.start = j;
			StringHasher.pendingCounter = l * j2 / 334;
			IntegerNode.extent = (short) l;
			ViewportOffsets.stageRetries = i1;
		}
	}

	final void dispose(byte b) {
		releaseCalls++;
		synchronized (cache) {
			cache.flushSoft(false);
			// Any value other than -109 drops the cache, after which the methods that lock it
			// throw NullPointerException.
			if (b != -109)
				cache = null;
		}
	}

	public static void releaseStatics(int i) {
		if (i >= -91)
			releaseStatics(-92);
		scratchSlots = null;
		pixelCache = null;
	}

	ResourceCache2(CacheEntry owner, int i, OpcodeCache store) {
		fileStore = store;
		fileStore.loadGroup(1, 0);
	}
}
