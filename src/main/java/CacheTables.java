/**
 * Keeps one static KeyedCache, keyTable, built at class load with 64.
 */
final class CacheTables {
	static KeyedCache keyTable = new KeyedCache(64);
}
