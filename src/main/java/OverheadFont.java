/**
 * Holds one shared static TextRenderer reference, null until something assigns it.
 */
final class OverheadFont {
	static TextRenderer font;
}
