/** Config loader of index 2 made at loading stage 22; the archive index 29 loads from is kept here. */
final class RenderPass {
	static OpcodeCache loaderArchive;
	private final OpcodeCache archive;

	RenderPass(CacheEntry game, int language, OpcodeCache archive) {
		// Only the archive is kept. game and language are not stored.
		this.archive = archive;
	}

	/** Keeps the archive (index 29) later loads read from. */
	static final void initLoader(OpcodeCache archive, int guard) {
		// This field is static and shared by every loader, so a later call replaces the archive an
		// earlier one set.
		loaderArchive = archive;
	}
}
