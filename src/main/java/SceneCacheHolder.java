/**
 * Holds a shared KeyedCache, cache, which stays null until something assigns it.
 */
final class SceneCacheHolder {
	static KeyedCache cache;
}
