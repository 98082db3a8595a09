/** Frees memory held by caches when the heap runs high. */
final class Memory {
	/**
	 * guard is never read; every call flushes the same four caches.
	 */
	static void releaseMemory(int guard) {
		FontCache.cache.flushSoft(false);
		SceneCacheHolder.cache.flushSoft(false);
		IconCache.sprites.flushSoft(false);
		ImageCache.clearCaches(0);
	}
}
