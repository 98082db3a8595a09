/**
 * Static helpers that look up the slot store of a scene tile, null the static caches, and queue
 * the cached entry for a hash with type 12.
 */
final class ConfigKeyTableD {
	static OpcodeCache opcodeCache;
	int tileDelta;
	int sizeY;
	int originX;
	static int resetCount = 0;
	int flagValue;
	static int[] shifts = { 7, 8, 9, 10, 11, 12, 13, 15 };
	static int callCount = 0;
	int originY;
	int sizeX;

	public ConfigKeyTableD() {
	}

	static final PlayerSlotStore getTileObject(int plane, int x, int y) {
		SceneTile tile = (SceneTileGrid.tiles[plane][x][y]);
		// An empty grid cell yields null instead of a store.
		if (tile == null)
			return null;
		return tile.slotStore;
	}

	public static void releaseCaches(byte unreference) {
		if (unreference != -92)
			opcodeCache = null;
		shifts = null;
		opcodeCache = null;
	}

	static final void sendTileCommand(byte unreference, int hash) {
		callCount++;
		if (unreference != -101)
			resetCount = -17;
		CubeTexture.getCachedEntry(1248116640, hash, 12).queue(unreference + 111);
	}
}
