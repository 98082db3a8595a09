/**
 * Holds one shared, changeable margin value that starts at 10.
 */
final class TileMarginConstants {
	static int margin = 10;
}
