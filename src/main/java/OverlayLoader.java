final class OverlayLoader {
	/** World map overlay being loaded, null when none. */
	static CacheableNode overlayNode;
}
