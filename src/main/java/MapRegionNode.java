final class MapRegionNode extends LinkedNode {

	int startX;
	int startZ;
	int endX;
	int endZ;
	int regionFlags;
	boolean pending = false;
	int planeIndex = -1;
	
	static int resizeCalls;
	
	/**
	 * Does nothing when size is already the current index. The index is stored last, so an
	 * exception partway through leaves the next call to rebuild everything.
	 */
	static final void resizeMapArrays(int i, int size) {
		resizeCalls++;
		
		if (size == IntegerNode.mapSizeIndex)
			return;
		
		mapSize = RegionBounds.defaultLimit = MapSizeTable.sizes[size];
		SceneCache.reset(i ^ 0xc8);
		MapGrid.tileValues = new int[mapSize][RegionBounds.defaultLimit];
		ContainerType.tileLayer = new int[mapSize][RegionBounds.defaultLimit];
		// Chunk arrays hold one entry per 8 tiles, so a 104-tile map gives 13.
		CacheBase.regionChunks = new int[4][mapSize >> 3][RegionBounds.defaultLimit >> 3];
		for (int j = i; j < 4; j++)
			ClipDataHolder.heightClipDatas[j] = ClipDataFactory.create(RegionBounds.defaultLimit, (byte) -68, mapSize);
		ResourceTypeW.tileSettings = new byte[4][mapSize][RegionBounds.defaultLimit];
		ConfigKeyTableW.initialize(6, RegionBounds.defaultLimit, mapSize, 4);
		RegionRenderer.resize(mapSize >> 3, RenderContext.toolkit, 1626015052,
				RegionBounds.defaultLimit >> 3);
		ClearKeyEvents.clear(true);
		IntegerNode.mapSizeIndex = size;
	}
	
	static int mapSize = 104;
	
	static IncomingPacket packet = new IncomingPacket(60, 5);

	public static void releaseOpcode(boolean bln) {
		if (bln)
			packet = null;
	}
	
	MapRegionNode(int planeIndex) {
		this.planeIndex = planeIndex;
	}
	
}
