/**
 * Holds one cached index as a static int, 0 until set.
 */
final class MapZoomState {
	static int cachedIndex;
}
