/**
 * Holds static cache slots and a token. toString always throws IllegalStateException, and
 * resetCaches nulls activeToken and cacheEntries for any argument.
 */
final class CacheHolder {
	static CacheEntry[] cacheEntries;
	static int toStringCount;
	static ActiveToken activeToken = new ActiveToken();
	static int menuCapSpriteFileId;

	public final String toString() {
		toStringCount++;
		throw new IllegalStateException();
	}

	public CacheHolder() {
	}

	public static void resetCaches(int i) {
		activeToken = null;
		cacheEntries = null;
		if (i < 68) {
			cacheEntries = null;
		}
	}
}
