final class TileSettings {
	// [plane][x][y]: map flags of each tile (bit 2: bridge)
	static byte[][][] tileFlags;
}
