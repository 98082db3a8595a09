/**
 * Tests an area of a shadow buffer.
 */
final class MaskTester {
	private MaskTester() {
	}

	/**
	 * True when any byte is set in every step-th row of a cols by rows area of mask starting at
	 * index (skip bytes from the end of one tested row to the start of the next).
	 */
	static final boolean isBlockedArea(int cols, int skip, int step, int index, int check, int rows, byte[] mask) {
		// skip must span the rows that step jumps over. For example, buffer width 64, cols 4 and
		// step 2 need skip 2*64 - 4 = 124.
		for (int row = 0; row < rows; row += step) {
			for (int col = 0; col < cols; col++)
				if (mask[index++] != 0)
					return true;
			index += skip;
		}
		return false;
	}
}
