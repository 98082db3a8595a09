/** Renderer switch, last step: empties the soft-held caches (as NoiseTextureGenerator.clearCaches does, minus the holders nothing sets). */
final class StateClear {
	static final void clear(int guard) {
		// Only sharedCache may be null here; the next two caches are used without a check.
		if (ArchiveCache.sharedCache != null)
			ArchiveCache.sharedCache.flushSoft(false);
		ObjectTable.objectCache.flushSoft(false);
		OpcodeTable51.cache.flushSoft(false);
	}
}
