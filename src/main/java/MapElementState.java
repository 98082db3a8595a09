/** World map elements: palette loader and the element highlighted in the key. */
final class MapElementState {
	static Object paletteLoader;
	/**
	 * Starts at -1, before any element is highlighted.
	 */
	static int highlightedElementId = -1;
}
