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

	static final void drawOverlayAt(int dx, int dy, int x, int y, fa cache,
			InterfaceDefinition definition, Sprite sprite, int detail) {
		drawOverlayAtCalls++;
		if (sprite != null) {
			int angleIndex;
			if (MinimapState.frameCounter == 4) {
				angleIndex = 0x3fff & (int) CameraState.cameraAngle;
			} else {
				// The + binds tighter than &, so the offset is added before wrapping into
				// 0..16383.
				angleIndex = 0x3fff & (int) CameraState.cameraAngle + MinimapAngle.angleOffset;
			}
			if (detail > 38) {
				// The overlay is drawn only inside a circle of half the larger dimension plus 10.
				// A 200x150 definition gives radius 110, so dx = 60, dy = 90 passes (11700 <=
				// 12100).
				int radius = Math.max(definition.width / 2, definition.height / 2) - -10;
				if (radius * radius >= dy * dy - -(dx * dx)) {
					int sinValue = TrigTables.sine[angleIndex];
					int cosValue = TrigTables.cosine[angleIndex];
					if (MinimapState.frameCounter != 4) {
						// Zoom shrinks the step by 256 / (zoom + 256), so a zoom of 256 halves it.
						sinValue = 256 * sinValue / (SceneMetrics.zoomLevel + 256);
						cosValue = cosValue * 256 / (SceneMetrics.zoomLevel + 256);
					}
					// The >> 14 removes the fixed-point scale of the trig table entries.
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
		if (code >= -72) {
			lastValue = 124;
		}
		upperByteValueCalls++;
		return value >>> 8;
	}

	static final void initSceneTables(int levelBits, int levels, int sizeX, int sizeY, int halfSize,
			boolean hasTileArrays, boolean hasLocArrays) {
		SceneConfig.levelBits = levelBits;
		// Sizes derive from levelBits. For example, 9 gives 512, with half 256, quarter 128 and
		// diagonal 362.
		TileSize.unusedCounterB = 1 << SceneConfig.levelBits;
		HalfTile.counter0 = TileSize.unusedCounterB >> 1;
		TileDiagonal.diagonal = (int) Math.sqrt(HalfTile.counter0 * HalfTile.counter0
				+ HalfTile.counter0 * HalfTile.counter0);
		QuarterTile.quarter = TileSize.unusedCounterB >> 2;
		SceneMetrics.tileCount = TileSize.unusedCounterB;
		SceneWidth.cachedModelId = sizeX;
		SceneCounters.spareCounterA = sizeY;
		PlayerModel.halfSize = halfSize;
		SharedTables.sceneTiles = new SceneTile[levels][SceneWidth.cachedModelId][SceneCounters.spareCounterA];
		LevelRenderTarget.renderers = new d[levels];
		if (hasTileArrays) {
			TileHeights.tileValues = new int[SceneWidth.cachedModelId][SceneCounters.spareCounterA];
			TileFlags.tileBytes = new byte[SceneWidth.cachedModelId][SceneCounters.spareCounterA];
			ba.tileShorts = new short[SceneWidth.cachedModelId][SceneCounters.spareCounterA];
			BaseScene.sceneTilesBase = new SceneTile[1][SceneWidth.cachedModelId][SceneCounters.spareCounterA];
			fa.sceneRenderersSingle = new d[1];
		} else {
			TileHeights.tileValues = (int[][]) null;
			TileFlags.tileBytes = (byte[][]) null;
			ba.tileShorts = (short[][]) null;
			BaseScene.sceneTilesBase = (SceneTile[][][]) null;
			fa.sceneRenderersSingle = null;
		}
		if (hasLocArrays) {
			ImageCache.packedTiles = new long[levels][sizeX][sizeY];
			LocDefinition.easingCurves = new EasingCurve[65535];
			FlagTable.booleanFlags = new boolean[65535];
			SceneCounters.spareCounterB = 0;
		} else {
			ImageCache.packedTiles = (long[][][]) null;
			LocDefinition.easingCurves = null;
			FlagTable.booleanFlags = null;
			SceneCounters.spareCounterB = 0;
		}
		// Record counters restart at 0 with each fresh 1000-slot array.
		RegionArrays.selectRegionArrays(false);
		LocationStore.locationRecords = new LocationRecord[1000];
		LocationSlots.nextSlot = 0;
		SpriteCache.locationRecordsB = new LocationRecord[1000];
		RecordCounter.recordCount = 0;
		// This is one larger per axis so it holds tile corners as well as tiles.
		CacheIndexes.tileCosts = new int[levels][SceneWidth.cachedModelId
				+ 1][SceneCounters.spareCounterA + 1];
		SpriteQueue.sceneSprites = new SceneSprite[5000];
		SpriteCounter.spriteCount = 0;
		// The grid covers halfSize on each side of a centre cell, so halfSize 25 gives 51x51. The
		// extended grid is one larger per axis.
		ActorBase.visibleGrid = new boolean[PlayerModel.halfSize + PlayerModel.halfSize
				+ 1][PlayerModel.halfSize
						+ PlayerModel.halfSize + 1];
		VisibilityGrid.visibleGridExt = new boolean[PlayerModel.halfSize + PlayerModel.halfSize
				+ 2][PlayerModel.halfSize
						+ PlayerModel.halfSize + 2];
		EntryHolder.cachedEntry = null;
	}

	public static void clearIndexCache(int i) {
		tableCache = null;
		if (i <= 37) {
			clearIndexCache(31);
		}
	}

	/**
	 * The flag is not stored, and scale is truncated to a short.
	 */
	AnchoredTarget(int originX, int originY, int originZ, int scale, boolean flag, boolean enabled) {
		this.originY = originY;
		this.enabled = enabled;
		this.scale = (short) scale;
		this.originX = originX;
		this.originZ = originZ;
	}
}
