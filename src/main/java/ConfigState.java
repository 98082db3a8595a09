/**
 * Holds per-instance flags and an x/y offset, plus shared static cache and registry objects that
 * releaseStatics nulls.
 */
final class ConfigState {
	int flags;
	static int count;
	int offsetX;
	int offsetY;
	static CacheHolder2 cacheHolder = new CacheHolder2(14, 4);
	static CursorRegistry modelData = new CursorRegistry();

	public static void releaseStatics(byte b) {
		cacheHolder = null;
		modelData = null;
		if (b < 125)
			cacheHolder = null;
	}

	public ConfigState() {
	}
}
