package standin;

/**
 * Stands in for the game's map content in the placeholder cache: the map files of the regions
 * around the tile the stand-in places the player on (GameSession.HOME_X/HOME_Y; the client loads
 * every region its 104-tile scene touches, RegionLoader.selectRegions) and the one floor they use.
 * - 5 (maps): groups "mX_Y" as TerrainBuilder.applyTileData reads them: plane 0 every tile floor 1
 *   (opcode 82) and an explicit height of 0 (opcode 1, byte 0); planes 1..3 every tile opcode 0;
 *   no environment, no loc files; the start tile's region has one point light (opcode 2) after
 *   its tiles.
 * - 2 (config) group 1 (floors, ResourceCache2): floor 0, colour opcode 1 with a plain green and
 *   texture opcode 2 naming material 0 (PlaceholderTextures).
 */
final class PlaceholderMap {
	/** Takes one group: id, name (or null), files. */
	interface Sink {
		void add(int id, String name, byte[]... files);
	}

	private static final int FLOOR_RGB = 0x4a7a2c;

	static void groups(int index, Sink sink) {
		if (index == 2)
			sink.add(1, null, new byte[] {1, (byte) (FLOOR_RGB >> 16), (byte) (FLOOR_RGB >> 8), (byte) FLOOR_RGB, 2, 0, 0, 0});
		if (index != 5)
			return;
		int chunkX = GameSession.HOME_X >> 3, chunkY = GameSession.HOME_Y >> 3;
		byte[] region = region(false), home = region(true);
		int id = 0;
		for (int x = (chunkX - 6) / 8; x <= (chunkX + 6) / 8; x++)
			for (int y = (chunkY - 6) / 8; y <= (chunkY + 6) / 8; y++)
				sink.add(id++, "m" + x + "_" + y, x == GameSession.HOME_X >> 6 && y == GameSession.HOME_Y >> 6 ? home : region);
	}

	private static byte[] region(boolean lit) {
		Buf data = new Buf(64 * 64 * 6);
		for (int tile = 0; tile < 64 * 64; tile++)
			data.writeByte(82).writeByte(1).writeByte(0);
		for (int tile = 0; tile < 3 * 64 * 64; tile++)
			data.writeByte(0);
		if (lit) {
			// one point light (MapRegion opcode 2, EasingCurve's record): plane 0, in the middle of
			// the tile 3 north of the start tile, at ground height; 2 tiles around (5 by 5 tiles,
			// corners left out), a yellow HSL colour, steady (type 0)
			int x = ((GameSession.HOME_X & 63) << 9) + 256, z = (((GameSession.HOME_Y & 63) + 3) << 9) + 256;
			data.writeByte(2).writeByte(0).writeShort(x).writeShort(z).writeShort(0).writeByte(2);
			data.writeShort(0x0103).writeShort(0x0005).writeShort(0x0005).writeShort(0x0005).writeShort(0x0103);
			data.writeShort(8 << 10 | 7 << 7 | 100).writeByte(0);
		}
		return data.toArray();
	}
}
