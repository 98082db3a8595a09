/**
 * Holds one shared two-dimensional byte array, null until it is assigned.
 */
final class MapData {
	static byte[][] mapData;
}
