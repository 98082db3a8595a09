/**
 * Holds the map mode as one static int, 0 until set.
 */
final class MapModeHolder {
	static int mapMode;
}
