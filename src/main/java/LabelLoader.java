final class LabelLoader {
	/** World map label being loaded, null when none. */
	static CacheableNode labelNode;
}
