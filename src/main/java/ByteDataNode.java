/**
 * Wraps a byte array as a linked node, with static helpers for a 24-bit pixel lookup, a clamp and
 * a bit 0x10 test.
 */
final class ByteDataNode extends LinkedNode {
	static int isFlagCount;

	static int clampCount;

	byte[] data;

	static ArchiveCache2 archiveCache2;

	static final int getPixelColor(int x, int y) {
		if (TextureCache.pixelColours != null)
			return TextureCache.pixelColours[x][y] & 0xffffff;
		return 0;
	}

	ByteDataNode(byte[] data) {
		this.data = data;
	}

	static final int clampValue(int base, int value, int upper, int key) {
		if (key != 16)
			return -62;
		// Returns value if it is above base, otherwise the smaller of base and upper: base 10,
		// value 3 and upper 7 give 7.
		clampCount++;
		if (value > base)
			return value;
		if (upper >= base)
			return base;
		return upper;
	}

	static final boolean hasFlag0x10(int extra, int flags, int threshold) {
		if (threshold < 54)
			archiveCache2 = null;
		isFlagCount++;
		if ((0x10 & flags) == 0)
			return false;
		return true;
	}

	public static void clearSharedHolder(int i) {
		if (i != 0)
			hasFlag0x10(81, 17, 103);
		archiveCache2 = null;
	}
}
