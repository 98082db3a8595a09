/**
 * Holds one shared static int counter, zero when the class loads.
 */
final class PaletteStats {
	static int rebuildCount;
}
