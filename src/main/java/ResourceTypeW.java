/**
 * Holds the shared three-level byte table cachedTiles, null until something assigns it.
 */
final class ResourceTypeW {
	static byte[][][] cachedTiles;
}
