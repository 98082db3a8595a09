/**
 * Holds a shared two-dimensional grid of int tile values, null until set.
 */
final class MapGrid {
	static int[][] tileValues;
}
