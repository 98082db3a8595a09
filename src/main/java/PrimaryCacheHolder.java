/**
 * Holds one shared KeyedCache, created when the class loads with the argument 64.
 */
final class PrimaryCacheHolder {
	static KeyedCache cache = new KeyedCache(64);
}
