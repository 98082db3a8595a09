/** Client events under (long) type << 32 | target, while queued (CubeTexture.getCachedEntry). */
final class CachedTileDecoration {
	/**
	 * Shared by all events; made once at class load.
	 */
	static HashTable entryCache = new HashTable(64);
}
