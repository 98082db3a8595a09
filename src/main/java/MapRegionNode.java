/**
 * Node holding a region's start and end X and Z, flags, a pending flag and a plane index that
 * defaults to -1. resizeMapArrays does nothing if the size index equals IntegerNode.mapSizeIndex.
 * Otherwise it looks up the size and rebuilds the per-tile map arrays at that size, with chunk
 * arrays at one eighth of it, then stores the index. releaseOpcode drops the shared packet when
 * passed true.
 */
final class MapRegionNode extends LinkedNode {

	int startX;
	int startZ;
	int endX;
	int endZ;
	int regionFlags;
	boolean pending = false;
	int planeIndex = -1;
	
	static int resizeCalls;
	
	static final void resizeMapArrays(int i, int size) {
		resizeCalls++;
		
		if (size == IntegerNode.mapSizeIndex)
			return;
		
		mapSize = DefinitionHolder.defaultLimit = MapSizeTable.sizes[size];
		SceneTileGrid.reset(i ^ 0xc8);
		MapGrid.tileValues = new int[mapSize][DefinitionHolder.defaultLimit];
		ContainerType.tileLayer = new int[mapSize][DefinitionHolder.defaultLimit];
		ChunkTemplates.templates = new int[4][mapSize >> 3][DefinitionHolder.defaultLimit >> 3];
		for (int j = i; j < 4; j++)
			NoiseRenderer.heightClipDatas[j] = new HeightClipData(mapSize, DefinitionHolder.defaultLimit);
		TileSettings.tileFlags = new byte[4][mapSize][DefinitionHolder.defaultLimit];
		ConfigKeyTableW.initialize(6, DefinitionHolder.defaultLimit, mapSize, 4);
		RegionRenderer.resize(mapSize >> 3, ComponentDrawer.renderContext, 1626015052,
				DefinitionHolder.defaultLimit >> 3);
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
