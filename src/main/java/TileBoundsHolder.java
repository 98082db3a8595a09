/**
 * Holds one shared static int, tileBounds, which starts at zero.
 */
final class TileBoundsHolder {
	static int tileBounds;
}
