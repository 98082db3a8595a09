/**
 * Provides static helpers for overlay drawing and scene setup, plus a base render target anchored
 * at an origin with a scale and an enabled flag. drawOverlayAt rotates a point's offset from a
 * component's centre by the camera yaw, shrinks it by zoom unless the frame counter is 4, and
 * draws the sprite masked inside the component. Points outside a circle around the component are
 * skipped. initSceneTables sizes every shared scene grid from a tile shift, a level count and a
 * region size, and replaces any grids left from a previous call. The remaining statics shift
 * values or clear the cached table.
 */
abstract class AnchoredTarget extends RenderTarget {
	boolean enabled = false;
	static int drawOverlayAtCalls;
	short scale;
	static int lastValue = 0;
	int originY;
	int originZ;
	static int[] tableCache;
	int originX;
	static int upperByteValueCalls;

	static final void drawOverlayAt(int dx, int dy, int x, int y, CacheBase cache,
			InterfaceDefinition definition, Sprite sprite, int detail) {
		drawOverlayAtCalls++;
		if (sprite != null) {
			int angleIndex;
			// When the frame counter is 4 the raw yaw is used and no zoom scaling follows.
			// Otherwise angleOffset is added before masking, because & binds more loosely than +,
			// so a yaw of 16380 plus an offset of 10 wraps to 6 within 0..16383.
			if (CameraState.frameCounter == 4) {
				angleIndex = 0x3fff & (int) CameraYaw.yaw;
			} else {
				angleIndex = 0x3fff & (int) CameraYaw.yaw + AngleConstants.angleOffset;
			}
			if (detail > 38) {
				// Subtracting -10 adds ten, so a 40 by 20 component gives radius 30, and the point
				// is drawn only when dx²+dy² is at most 900.
				int radius = Math.max(definition.width / 2, definition.height / 2) - -10;
				if (radius * radius >= dy * dy - -(dx * dx)) {
					int sinValue = TrigTables.sine[angleIndex];
					int cosValue = TrigTables.cosine[angleIndex];
					if (CameraState.frameCounter != 4) {
						// Dividing by zoom+256 halves both factors at a zoom of 256, so 16384
						// becomes 8192 and the rotated point moves toward the centre.
						sinValue = 256 * sinValue / (CameraZoom.zoom + 256);
						cosValue = cosValue * 256 / (CameraZoom.zoom + 256);
					}
					// Both products are shifted right by 14 bits. The rotated offset is added to
					// the component centre, and half of the sprite's AA() and a() values is
					// subtracted before drawing.
					sprite.drawMasked((sinValue * dx + cosValue * dy >> 14)
							+ definition.width / 2 + x + -(sprite.AA() / 2),
							definition.height / 2 + (y - (dx * cosValue
									+ -(sinValue * dy) >> 14))
									+ -(sprite.a() / 2),
							cache, x, y);
				}
			}
		}
	}

	static final int upperByteValue(int value, byte code) {
		// Any code of -72 or higher also sets lastValue to 124. The result is an unsigned shift,
		// so 0x1234 gives 0x12 and -1 gives 0xFFFFFF.
		if (code >= -72) {
			lastValue = 124;
		}
		upperByteValueCalls++;
		return value >>> 8;
	}

	static final void initSceneTables(int levelBits, int levels, int sizeX, int sizeY, int halfSize,
			boolean hasTileArrays, boolean hasLocArrays) {
		SceneScale.tileShift = levelBits;
		// With levelBits 7 this gives tile size 128, half 64, diagonal (int)sqrt(8192) = 90 and
		// quarter 32.
		SceneScale.tileSize = 1 << SceneScale.tileShift;
		SceneScale.halfTile = SceneScale.tileSize >> 1;
		SceneScale.diagonal = (int) Math.sqrt(SceneScale.halfTile * SceneScale.halfTile
				+ SceneScale.halfTile * SceneScale.halfTile);
		SceneScale.quarterTile = SceneScale.tileSize >> 2;
		SceneBounds.sizeX = sizeX;
		SceneBounds.sizeY = sizeY;
		PlayerModel.tileRadius = halfSize;
		StandardRegion.standardTiles = new SceneTile[levels][SceneBounds.sizeX][SceneBounds.sizeY];
		StandardRegion.standardGrounds = new SceneRenderer[levels];
		// Without tile arrays, the height, flag, short and instance grids are set to null rather
		// than kept from an earlier call.
		if (hasTileArrays) {
			TileHeights.tileValues = new int[SceneBounds.sizeX][SceneBounds.sizeY];
			TileFlags.tileBytes = new byte[SceneBounds.sizeX][SceneBounds.sizeY];
			ba.tileShorts = new short[SceneBounds.sizeX][SceneBounds.sizeY];
			InstanceRegion.instanceTiles = new SceneTile[1][SceneBounds.sizeX][SceneBounds.sizeY];
			InstanceRegion.instanceGrounds = new SceneRenderer[1];
		} else {
			TileHeights.tileValues = null;
			TileFlags.tileBytes = null;
			ba.tileShorts = null;
			InstanceRegion.instanceTiles = null;
			InstanceRegion.instanceGrounds = null;
		}
		if (hasLocArrays) {
			ImageCache.locIndexGrid = new long[levels][sizeX][sizeY];
			ItemDefinition.easingCurves = new EasingCurve[65535];
			LocFlags.processed = new boolean[65535];
			SpareCounters.spareCounterB = 0;
		} else {
			ImageCache.locIndexGrid = null;
			ItemDefinition.easingCurves = null;
			LocFlags.processed = null;
			SpareCounters.spareCounterB = 0;
		}
		SceneGridReset.selectRegionArrays(false);
		LocationStore.records = new Occluder[1000];
		ObjectDefinitionLoader2.nextSlot = 0;
		SpriteCache.locations = new Occluder[1000];
		BaseOffset.visibleCount = 0;
		// The cost grid has one extra row and one extra column per level, so sizeX by sizeY tiles
		// get (sizeX+1) by (sizeY+1) entries.
		CacheIndexes.tileCosts = new int[levels][SceneBounds.sizeX
				+ 1][SceneBounds.sizeY + 1];
		SpriteQueue.sceneSprites = new SceneSprite[5000];
		SpriteCounter.spriteCount = 0;
		// The visibility grid spans the radius on both sides plus the centre, so halfSize 25 gives
		// 51 by 51. The extended grid below adds one more, giving 52 by 52.
		ActorBase.visibilityMap = new boolean[PlayerModel.tileRadius + PlayerModel.tileRadius
				+ 1][PlayerModel.tileRadius
						+ PlayerModel.tileRadius + 1];
		VisibilityGrid.visibleGridExt = new boolean[PlayerModel.tileRadius + PlayerModel.tileRadius
				+ 2][PlayerModel.tileRadius
						+ PlayerModel.tileRadius + 2];
		EntryHolder.cachedEntry = null;
	}

	public static void clearIndexCache(int i) {
		tableCache = null;
		// An argument of 37 or less recurses once with 38, which clears the field again and stops.
		if (i <= 37) {
			clearIndexCache(38);
		}
	}

	AnchoredTarget(int originX, int originY, int originZ, int scale, boolean flag, boolean enabled) {
		this.originY = originY;
		this.enabled = enabled;
		// Scale is narrowed to short, so values above 32767 wrap to negative.
		this.scale = (short) scale;
		this.originX = originX;
		this.originZ = originZ;
	}
}
