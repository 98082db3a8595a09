/*
 * Feeds TerrainBuilder's region and rotated-chunk decoders synthetic tile streams and checks the
 * heights, overlay tables, tile flags and clip marks they leave. It also checks how bridge flags
 * change the effective plane. Private byte tables are read by reflection. The static
 * TileSettings.tileFlags, which the decoders and level lookups share, is replaced at the start of
 * each test.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class TerrainDecodeTest {
	/** A 64 by 64 region stream: every tile an explicit height byte of 2, except the given tiles. */
	private static byte[] region(int planes, int[][] special) {
		// Tiles go out plane by plane, then by x, then by y. A matching special tile replaces the
		// default pair with its bytes from index 3 onward.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int p = 0; p < planes; p++)
			for (int x = 0; x < 64; x++)
				for (int y = 0; y < 64; y++) {
					int[] bytes = { 1, 2 };
					for (int[] s : special)
						if (s[0] == p && s[1] == x && s[2] == y)
							bytes = java.util.Arrays.copyOfRange(s, 3, s.length);
					for (int b : bytes)
						out.write(b);
				}
		return out.toByteArray();
	}

	private static byte tile(TerrainBuilder terrain, String table, int x, int y) {
		try {
			// Plane 0 of a private byte[][][] table is read by field name; a missing field fails
			// the test as an AssertionError.
			java.lang.reflect.Field field = TerrainBuilder.class.getDeclaredField(table);
			field.setAccessible(true);
			return ((byte[][][]) field.get(terrain))[0][x][y];
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static HeightClipData[] clips() {
		HeightClipData[] datas = new HeightClipData[4];
		for (int i = 0; i < 4; i++)
			datas[i] = new HeightClipData(64, 64);
		return datas;
	}

	@Test
	void regionGivesEncodedHeightsOverlaysAndFlags() {
		TileSettings.tileFlags = new byte[4][64][64];
		// This is a stale flag on a tile whose bytes carry no flag, and decoding resets it to 0.
		TileSettings.tileFlags[0][6][6] = 99;
		TerrainBuilder terrain = new TerrainBuilder(2, 64, 64, false, null, null);
		// (3,5): bridge flag, overlay 7 of shape 2 rotation 1, floor 4, height 10; plane 1 stacks 5
		// above it; plane 1 (4,4) has no height and stacks the default 960 above plane 0.
		byte[] data = region(2, new int[][] { { 0, 3, 5, 51, 11, 7, 85, 1, 10 }, { 1, 3, 5, 1, 5 },
				{ 1, 4, 4, 0 }, { 0, 7, 7, 1, 1 } });
		StreamBuffer buffer = new StreamBuffer(data);
		HeightClipData[] datas = clips();
		terrain.applyTileData(buffer, 0, 0, -38, 0, datas, 0);
		// The decoder consumes exactly the bytes written: two per default tile plus each special
		// tile's own count.
		assertEquals(data.length, buffer.position);
		// Tile (3,5) reads 51 (flag 51 - 49 = 2), 11 (overlay 7, shape (11 - 2) / 4 = 2, rotation
		// (11 - 2) & 3 = 1), 85 (floor 85 - 81 = 4), then 1 and height byte 10, giving 10 * -32 =
		// -320.
		assertEquals(-320, terrain.heights[0][3][5]);
		// A plane 1 height stacks on plane 0: -320 - 5 * 32 = -480.
		assertEquals(-480, terrain.heights[1][3][5]);
		assertEquals(-64, terrain.heights[0][4][4]);
		assertEquals(-64 - 960, terrain.heights[1][4][4]);
		// A height byte of 1 gives 0, while 2 gives -64.
		assertEquals(0, terrain.heights[0][7][7]);
		assertEquals(2, TileSettings.tileFlags[0][3][5]);
		assertEquals(0, TileSettings.tileFlags[0][6][6]);
		assertEquals(7, tile(terrain, "overlayIds", 3, 5));
		assertEquals(2, tile(terrain, "shapes", 3, 5));
		assertEquals(1, tile(terrain, "rotations", 3, 5));
		assertEquals(4, tile(terrain, "floorIds", 3, 5));
		// Plane 3 is cleared of UNLOADED at (10,10), although the stream holds only planes 0 and
		// 1.
		assertEquals(0, datas[3].clips[10][10] & HeightClipData.UNLOADED);

		// low memory: every plane writes plane 0, negated like plane 0, and flags stay untouched
		TerrainBuilder low = new TerrainBuilder(1, 64, 64, true, null, null);
		low.applyTileData(new StreamBuffer(region(1, new int[][] { { 0, 3, 5, 51, 1, 10 } })), 0, 0, -38, 0,
				null, 0);
		assertEquals(-320, low.heights[0][3][5]);
		assertEquals(2, TileSettings.tileFlags[0][3][5]);
	}

	@Test
	void rotatedChunkLandsTurnedAtItsBase() {
		TileSettings.tileFlags = new byte[4][64][64];
		TerrainBuilder terrain = new TerrainBuilder(1, 64, 64, false, null, null);
		// chunk (1, 0) of the region: source tile (9, 2) is local (1, 2); a quarter turn puts it at
		// (2, 7 - 1) and its height one corner further along y.
		byte[] data = region(1, new int[][] { { 0, 9, 2, 53, 2, 9, 1, 20 }, { 0, 2, 9, 1, 30 } });
		StreamBuffer buffer = new StreamBuffer(data);
		HeightClipData[] datas = clips();
		// The chunk's tiles are placed from base (16,24), so local (2,6) lands at (18,30).
		terrain.decodeRotatedChunk(16, 1, buffer, 0, 0, 1, -21124, datas, 0, 24);
		assertEquals(data.length, buffer.position);
		// Flag 53 - 49 = 4 and overlay 9 from opcode 2 (rotation 0) move with the tile; the
		// quarter turn adds 1 to the overlay rotation.
		assertEquals(4, TileSettings.tileFlags[0][18][30]);
		assertEquals(9, tile(terrain, "overlayIds", 18, 30));
		assertEquals(1, tile(terrain, "rotations", 18, 30));
		// Height byte 20 gives 20 * -32 = -640, stored at (18,31).
		assertEquals(-640, terrain.heights[0][18][31]);
		assertEquals(0, tile(terrain, "overlayIds", 16 + 1, 24 + 6));
		assertEquals(0, datas[0].clips[18][30] & HeightClipData.UNLOADED);
		// Only tiles the chunk covers lose UNLOADED; (40,40) keeps the mark that a new
		// HeightClipData starts with.
		assertTrue((datas[0].clips[40][40] & HeightClipData.UNLOADED) != 0);
	}

	@Test
	void bridgeTileTakesThePlaneAbove() {
		TileSettings.tileFlags = new byte[4][64][64];
		TileSettings.tileFlags[1][3][9] = 2;
		TileSettings.tileFlags[2][5][5] = 8;
		// Flag 2 on plane 1 at (3,9) lowers a plane 2 lookup there to 1. Plane 0 stays 0, and the
		// swapped tile (9,3) has no flag.
		assertEquals(1, SceneUtils.getEffectiveLevel(-12, 2, 3, 9));
		assertEquals(0, SceneUtils.getEffectiveLevel(-12, 0, 3, 9));
		assertEquals(2, SceneUtils.getEffectiveLevel(-12, 2, 9, 3));
		// Flag 8 on the queried plane itself gives level 0.
		assertEquals(0, SceneUtils.getEffectiveLevel(-12, 2, 5, 5));
		// isBlocked is true at (3,9), where plane 1 holds flag 2, and false at (9,3).
		assertTrue(GameUtils.isBlocked(3, 3550, 9));
		assertFalse(GameUtils.isBlocked(9, 3550, 3));
	}
}
