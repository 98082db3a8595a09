/**
 * Holds a shared array of saturation sums, null until it is assigned.
 */
final class TileSumsA {
	static int[] saturationSums;
}
