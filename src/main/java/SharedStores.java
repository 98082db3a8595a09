/** The archive set by SpriteCache.setFileStore. */
final class SharedStores {
	static OpcodeCache fileStore;
}
