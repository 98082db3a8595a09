/**
 * Holds a shared array of lightness sums, null until it is assigned.
 */
final class TileSums {
	static int[] lightnessSums;
}
