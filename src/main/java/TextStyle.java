/**
 * Holds one shared static int, seedOffset, which starts at zero.
 */
final class TextStyle {
	static int seedOffset;
}
