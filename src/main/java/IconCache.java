/**
 * Shares one KeyedCache, built with the argument 64, across the client.
 */
final class IconCache {
	static KeyedCache sprites = new KeyedCache(64);
}
