/** Renderer switch: drops the sprites the old toolkit built (item icons, custom health bars, fonts by id). */
final class CacheFlusher {
	static final void flush(byte guard) {
		IconCache.sprites.clear(false);
		OverheadCaches.healthSpriteCache.clear(false);
		// FontCache.cache is null-checked; the other two are cleared without a check.
		if (FontCache.cache != null)
			FontCache.cache.clear(false);
	}
}
