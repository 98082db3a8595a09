/**
 * Keeps a static array of OpcodeCache slots, which starts as null.
 */
final class CacheStats {
	static OpcodeCache[] cacheSlots;
}
