/**
 * Holds one shared static int, textY, which starts at zero.
 */
final class TextPosition {
	static int textY;
}
