final class CacheEntry extends LinkedNode {
	static int optionEntryCount;
	static float ratio;
	static OpcodeCache opcodeCache;

	static int loadCount;

	static int checkCount;

	static int unloadCount;

	static int frameCount;

	String name = null;
	int id;

	/** Drops every group of the index this class holds from memory (read again when next asked for). */
	static final void flushAll() {
		if (opcodeCache != null) {
			for (int group = opcodeCache.getGroupCount((byte) 0) - 1; group >= 0; group--)
				opcodeCache.discard(group, (byte) 0);
		}
	}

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

	/** Draws a square ARGB image of pixelCount pixels (e.g. 4096 = 64 x 64) scaled into the rectangle. */
	static final void drawBuffer(int x, int width, DisplayTarget toolkit, int[] pixels, int pixelCount, int height, int y) {
		if (pixels == null)
			return;
		int side = (int) Math.sqrt(pixelCount);
		toolkit.createBitmap(pixels, 0, side, side, side).drawScaled(x, y, width, height);
	}

	public CacheEntry() {
	}

	CacheEntry(String string) {
		name = string;
	}

	/** A named id, e.g. the game this client is for (its id goes with the news request). */
	CacheEntry(String string, int id) {
		name = string;
		this.id = id;
	}
}
