/**
 * Holds no instance fields, only the shared static.
 */
final class CachedResourceNode {
	/** Shared instance, dropped when the toolkit caches are cleared. */
	static CachedResourceNode cachedInstance;
}
