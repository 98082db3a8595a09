package standin;

/**
 * Stands in for the game's map content in the placeholder cache: the map files of the regions
 * around the tile the stand-in places the player on (GameSession.HOME_X/HOME_Y; the client loads
 * every region its 104-tile scene touches, RegionLoader.selectRegions) and the one floor they use.
 * - 5 (maps): groups "mX_Y" as TerrainBuilder.applyTileData reads them: plane 0 every tile floor 1
 *   (opcode 82) and an explicit height of 0 (opcode 1, byte 0); planes 1..3 every tile opcode 0;
 *   no environment section, no loc files.
 * - 2 (config) group 1 (floors, ResourceCache2): floor 0, colour opcode 1 with a plain green.
 */
final class PlaceholderMap {
	/** Takes one group: id, name (or null), files. */
	interface Sink {
		void add(int id, String name, byte[]... files);
	}

	private static final int FLOOR_RGB = 0x4a7a2c;

	static void groups(int index, Sink sink) {
		if (index == 2)
			sink.add(1, null, new byte[] {1, (byte) (FLOOR_RGB >> 16), (byte) (FLOOR_RGB >> 8), (byte) FLOOR_RGB, 0});
		if (index != 5)
			return;
		int chunkX = GameSession.HOME_X >> 3, chunkY = GameSession.HOME_Y >> 3;
		byte[] region = region();
		int id = 0;
		for (int x = (chunkX - 6) / 8; x <= (chunkX + 6) / 8; x++)
			for (int y = (chunkY - 6) / 8; y <= (chunkY + 6) / 8; y++)
				sink.add(id++, "m" + x + "_" + y, region);
	}

	private static byte[] region() {
		Buf data = new Buf(64 * 64 * 6);
		for (int tile = 0; tile < 64 * 64; tile++)
			data.writeByte(82).writeByte(1).writeByte(0);
		for (int tile = 0; tile < 3 * 64 * 64; tile++)
			data.writeByte(0);
		return data.toArray();
	}
}
