/**
 * Linked node holding an x and y offset. Its static helpers test the 0x400 and 0x10 bits of a flag
 * word, keep the low seven bits of a value, draw text for a numeric type through a matching owner,
 * and manage a small scratch int array that several helpers may drop.
 */
final class OffsetNode extends LinkedNode {
	static int drawTextCount;
	static int maskCount;
	static int bitCount;
	static int flagCount;
	static int[] scratch;
	int offsetX;
	int offsetY;

	static final boolean isFlag400Set(int unused, int flags, int divisorSeed) {
		int check = -109 % ((64 - divisorSeed) / 61);
		flagCount++;
		if ((0x400 & flags) == 0)
			return false;
		return true;
	}

	static final void drawTextByType(int x, boolean clear, int type, int y) {
		drawTextCount++;
		// Types 1001, 1003, 1007, 1008 and 1011 each pick one owner. Any other type draws nothing
		// but still counts and may clear scratch.
		if (type == 1003)
			TextDrawer.draw(ClientSettings.optionsOwner, x, y);
		else if (type != 1011)
			if (type == 1001)
				TextDrawer.draw(OriginNode.emptyOwner, x, y);
			else if (type != 1008) {
				if (type == 1007)
					TextDrawer.draw(ToolkitState.toolkitOwner, x, y);
			} else
				TextDrawer.draw(OwnerRegistry.registryOwner, x, y);
		else
			TextDrawer.draw(OwnerSet.fallbackOwner, x, y);
		if (clear)
			scratch = null;
	}

	static final boolean isFlag10Set(int flags, int extra, byte mode) {
		bitCount++;
		if (mode < 76)
			scratch = null;
		if ((0x10 & flags) == 0)
			return false;
		return true;
	}

	public static void clearBuffer(int a) {
		scratch = null;
		if (a < 64)
			clearBuffer(64);
	}

	static final int lowBits7(int value, int expected) {
		if (expected != 127)
			return -24;
		maskCount++;
		// Keeps 0 to 127, for example 200 becomes 72. Any expected value other than 127 returns
		// -24 without masking.
		return value & 0x7f;
	}
	
	static {
		scratch = new int[16];
	}

	public OffsetNode() {}
}
