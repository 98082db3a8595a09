/**
 * Builds the scene of the map area around the scene origin once the map files of its regions
 * are loaded (NoiseRendererRegion sets up the region ids and file ids).
 */
final class RegionLoader {
	// after the scene origin moved: the map around it has to be built
	static final void refresh(int guard) {
		// Packs (x >> 3 << 8) + (y >> 3): sceneX 3200 and sceneY 3232 give (400 << 8) + 404 =
		// 102804.
		PendingLoadHolder.pendingRegion = (SceneCoords.sceneX >> 3 << 8) + (KeyStream.sceneY >> 3);
	}

	/**
	 * The map region packet's regions: every 64-tile region the scene around chunk (sceneX, sceneY)
	 * touches (as NoiseRendererRegion.loadRegionData picks them around the camera), with the group
	 * of its map file "mX_Y" in index 5 (-1 when the cache has none); their map data is fetched
	 * again.
	 */
	static void selectRegions(int sceneX, int sceneY) {
		// mapSize >> 4 is half the width in 8-tile chunks, and dividing by 8 gives 64-tile
		// regions. Chunk 400 with mapSize 104 covers regions 394 / 8 = 49 to 406 / 8 = 50.
		int firstX = (sceneX - (MapRegionNode.mapSize >> 4)) / 8, lastX = (sceneX + (MapRegionNode.mapSize >> 4)) / 8;
		int firstY = (sceneY - (DefinitionHolder.defaultLimit >> 4)) / 8, lastY = (sceneY + (DefinitionHolder.defaultLimit >> 4)) / 8;
		// Both ends are inclusive, hence the + 1 on each axis.
		int count = (lastX - firstX + 1) * (lastY - firstY + 1);
		VarpCache.regionIds = new int[count];
		RegionData.mapIds = new int[count];
		MapData.mapData = new byte[count][];
		int index = 0;
		for (int x = firstX; x <= lastX; x++)
			for (int y = firstY; y <= lastY; y++, index++) {
				// Region ids pack as (x << 8) + y, so region 49, 50 gives 12594.
				VarpCache.regionIds[index] = (x << 8) + y;
				RegionData.mapIds[index] = LoadTask.idx5.getFileId("m" + x + "_" + y, (byte) 43);
			}
	}

	/**
	 * Fetches the terrain file of each region; while one is still missing nothing else happens.
	 * Then the scene tables are allocated, every region's terrain is decoded, the ground of each
	 * plane is created and shaded, the lights are handed to it, and the pending mark is dropped.
	 */
	static final void loadRegion(boolean standard, int region) {
		if (VarpCache.regionIds == null || RegionData.mapIds == null)
			return;
		// Files already fetched are kept. The first one still missing ends the pass, and a later
		// call resumes.
		for (int i = 0; i < VarpCache.regionIds.length; i++) {
			// A region with file id -1 is skipped and its data stays null.
			if (RegionData.mapIds[i] != -1 && MapData.mapData[i] == null) {
				MapData.mapData[i] = LoadTask.idx5.getFile(RegionData.mapIds[i], 0);
				if (MapData.mapData[i] == null)
					return;
			}
		}
		int sizeX = MapRegionNode.mapSize;
		int sizeY = DefinitionHolder.defaultLimit;
		// The tables must exist before any terrain is decoded into them.
		AnchoredTarget.initSceneTables(9, 4, sizeX, sizeY, PlayerModel.tileRadius, false, true);
		SceneGridReset.selectRegionArrays(!standard);
		for (int plane = 0; plane < 4; plane++)
			NoiseRenderer.heightClipDatas[plane] = new HeightClipData(sizeX, sizeY);
		MapRegion terrain = new MapRegion(4, sizeX, sizeY, false, DefinitionHolder.definitions,
				CameraYaw.resources, !standard);
		ChatState2.loadRegions(MapData.mapData, false, terrain);
		terrain.shadeTerrain(null, (byte) -67, ComponentDrawer.renderContext, NoiseRenderer.heightClipDatas);
		terrain.computeShading(null, (byte) 27, null, ComponentDrawer.renderContext);
		MapRegion.lightGround();
		// Cleared last, so the region counts as pending until the build is complete.
		PendingLoadHolder.pendingRegion = -1;
	}
}
