/**
 * Shared static state for its subclasses: scene renderers, cached grids and call counters.
 * advanceCursor moves StageState.stage to the next CursorRegistry.containerTypes entry and leaves
 * it unchanged at the last one; readPacked delegates to PackedDataReader; clearCaches nulls both
 * cached arrays whatever its flag.
 */
abstract class CacheBase {

	static SceneRenderer[] sceneRenderers;
	
	static int advanceCursorCalls;
	static int bufferCount;

	static int[][][] cachedGrids;

	static int readPackedCalls;
	
	public CacheBase() {}
	
	static final int advanceCursor(int i) {
		advanceCursorCalls++;
		int index = StageState.stage.getId(i ^ 0x74bf);
		if(CursorRegistry.containerTypes.length - 1 > index)
			StageState.stage = CursorRegistry.containerTypes[index - -1];
		if (i != -3)
			advanceCursor(-3);
		return 100;
	}
	
	static final int readPacked(byte[] data, byte b, int i) {
		readPackedCalls++;
		int unusedValue = -112 % ((55 - b) / 63);
		return PackedDataReader.readValue(0, data, i, (byte) 100);
	}
	
	public static void clearCaches(boolean bln) {

		if (bln) {
			cachedGrids = null;
		}

		sceneRenderers = null;
		cachedGrids = null;
	}
}
