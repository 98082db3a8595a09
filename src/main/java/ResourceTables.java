/**
 * Holds one shared KeyedCache, keyTable, built with 64 when the class loads.
 */
final class ResourceTables {
	static KeyedCache keyTable = new KeyedCache(64);
}
