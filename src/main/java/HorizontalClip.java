/**
 * Shared pair of static ints, minX and maxX, both starting at zero.
 */
final class HorizontalClip {
	static int minX;
	static int maxX;
}
