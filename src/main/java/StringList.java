/**
 * A growable string array in which size holds the last used index, -1 when empty, and capacity
 * grows either by multiplying or by adding growthFactor. add writes at size + 1 through setAt,
 * which raises size and calls grow, whose length comes from nextCapacity. toArray and toString
 * walk indices 0 through size. The class also carries unrelated static helpers: an ASCII
 * alphanumeric test, a menu re-measure that sets menu width and height, and methods that null out
 * shared references.
 */
final class StringList {
	private int growthFactor;
	private boolean multiplicative;
	private int size;
	private String[] strings;
	static int hashCount;
	static IncomingPacket opcode47 = new IncomingPacket(47, -2); // 0x2f
	static int setCount;
	static int updateCount;
	static int toStringCount;
	static int capacityCount;
	static int clearCount;
	static int growCount;
	static int addCount;
	static int viewX;
	static int charCount;
	static int sizeCount;
	static int toArrayCount;

	final String[] toArray(int i) {
		toArrayCount++;
		String[] ss = new String[1 + size];
		// Any i of 61 or below returns null after allocating; an empty list copies zero entries.
		if (i <= 61)
			return null;
		ArrayUtils.copyObjects(strings, 0, ss, 0, 1 + size);
		return ss;
	}

	public static void clearOpcode(int i) {
		opcode47 = null;
		if (i != -1)
			clearOpcode(-1);
	}

	private final void setAt(int index, String value, int flag) {
		setCount++;
		// size advances even when flag is not -1 and nothing is stored.
		if (index > size)
			size = index;
		if (index >= strings.length)
			grow(index, (byte) 124);
		if (flag == -1)
			strings[index] = value;
	}

	static final boolean isAlphanumeric(int mode, char c) {
		if (mode != -91)
			viewX = 115;
		charCount++;
		// Only ASCII digits and letters pass; accented letters return false.
		if ((c < '0' || c > '9') && (c < 'A' || c > 'Z') && (c < 'a' || c > 'z'))
			return false;
		return true;
	}

	static final void updateInterfaces(int i) {
		int ignored = -84 / ((i - -63) / 61);
		for (MenuEntry entry = ((MenuEntry) ActionQueues.menuEntries.cursorFirst((byte) 87)); entry != null; entry = (((MenuEntry) ActionQueues.menuEntries.cursorNext(-20740)))) {
			if (MiscUtils.matchesKeyCode(0, entry.typeCode))
				MenuEntryActions.remove(entry, 3);
		}
		updateCount++;
		// With several entries, width is 8 plus the widest text, title included, and height is 16
		// per entry plus a 22 or 26 header, so three entries with the small header give 70.
		if (KeyStream.menuEntryCount == 1)
			MenuController.handleSingleEntry(7);
		else {
			SceneLimits.markDirty(ResourceCache2.menuHeight, Base64Codec.menuY, viewX, MenuLayout.width, -29041);
			int maxWidth = Fonts.menuFont.measureString(-23728, LocalizedString.menuTitle.getText(ClientConstants2.language, (byte) 127));
			for (MenuEntry sub = ((MenuEntry) ActionQueues.menuEntries.cursorFirst((byte) 62)); sub != null; sub = (((MenuEntry) ActionQueues.menuEntries.cursorNext(-20740)))) {
				int textWidth = TextRenderer.measureWidgetText(sub, -32441);
				if (textWidth > maxWidth)
					maxWidth = textWidth;
			}
			ResourceCache2.menuHeight = 16 * KeyStream.menuEntryCount + (!DisplayOptions.largeMenuHeader ? 22 : 26);
			MenuLayout.width = 8 + maxWidth;
		}
	}

	/**
	 * Multiplicative factor 2 from length 0 with minSize 4 steps 1, 2, 4, 8 and returns 8;
	 * additive factor 37 from 0 with minSize 0 returns 37. A b below 43 returns 41 untouched.
	 */
	private final int nextCapacity(byte b, int minSize) {
		if (b < 43)
			return 41;
		capacityCount++;
		int length = strings.length;
		while (length <= minSize) {
			if (multiplicative) {
				if (length != 0)
					length *= growthFactor;
				else
					length = 1;
			} else
				length += growthFactor;
		}
		return length;
	}

	@Override
	public final String toString() {
		toStringCount++;
		StringBuffer buffer = new StringBuffer();
		buffer.append("[");
		for (int i = 0; i <= size; i++) {
			if (i != 0)
				buffer.append(", ");
			buffer.append(strings[i]);
		}
		buffer.append("]");
		return buffer.toString();
	}

	final void add(String value, byte b) {
		addCount++;
		// Any b of 111 or below resets growthFactor to 37 before appending.
		if (b <= 111)
			growthFactor = 37;
		setAt(1 + size, value, -1);
	}

	private final void grow(int minSize, byte flag) {
		growCount++;
		String[] grown = new String[nextCapacity((byte) 105, minSize)];
		ArrayUtils.copyObjects(strings, 0, grown, 0, strings.length);
		if (flag == 124)
			strings = grown;
	}

	static final void clearCachedFonts(int i) {
		if (i != -1)
			clearOpcode(95);
		clearCount++;
		ConfigIndex12.cachedImage = null;
		BlendState.loadingFont = null;
	}

	StringList(int growthFactor, boolean multiplicative) {
		size = -1;
		strings = new String[0];
		this.growthFactor = growthFactor;
		this.multiplicative = multiplicative;
	}
}
