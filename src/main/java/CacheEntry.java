final class CacheEntry extends LinkedNode {
	static float ratio;
	static OpcodeCache opcodeCache;

	static int loadCount;

	static int checkCount;

	static int unloadCount;

	static int frameCount;

	String name = null;

	public static void clearCache(int guard) {
		opcodeCache = null;
		if (guard != -32529) {
			hasFlags(-29, -126, 52);
		}
	}

	/**
	 * True when flags has bit 0x01 or 0x20 set. For example, 0x20 gives true and 0x02 gives false.
	 * value has no effect.
	 */
	static final boolean hasFlags(int flags, int guard, int value) {
		if (guard <= 95) {
			return false;
		}
		checkCount++;
		if ((0x21 & flags) == 0) {
			return false;
		}
		return true;
	}

	public CacheEntry() {
	}

	CacheEntry(String string) {
		name = string;
	}
}
