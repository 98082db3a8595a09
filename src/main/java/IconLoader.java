final class IconLoader {
	/** World map icon being loaded, null when none. */
	static CacheableNode iconNode;
}
