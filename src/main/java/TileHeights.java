final class TileHeights {
	// Per tile of the scene, allocated with the tile arrays.
	static int[][] tileValues;
}
