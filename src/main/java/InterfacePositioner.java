final class InterfacePositioner {
	/**
	 * Places a component inside a parent of parentWidth by parentHeight. Position modes (xMode,
	 * yMode): 0 the base offset from the left/top, 1 centred plus the offset, 2 from the
	 * right/bottom, 3 to 5 the same with the offset a fraction of the parent in 1/16384 units.
	 */
	static void reposition(int parentWidth, int parentHeight, InterfaceDefinition definition, byte guard) {
		definition.x = place(definition.xMode, definition.baseX, parentWidth, definition.width);
		definition.y = place(definition.yMode, definition.baseY, parentHeight, definition.height);
	}

	private static int place(int mode, int offset, int parentSize, int size) {
		if (mode >= 3) {
			// Fraction modes scale the offset first: offset 8192 in a 500-wide parent gives 8192 *
			// 500 >> 14 = 250.
			offset = offset * parentSize >> 14;
			mode -= 3;
		}
		// Centring rounds toward zero: parent 101 and size 50 give 25 plus the offset.
		if (mode == 1)
			return (parentSize - size) / 2 + offset;
		if (mode == 2)
			return parentSize - size - offset;
		// Mode 0, and any value not handled above, uses the offset as it is.
		return offset;
	}
}
