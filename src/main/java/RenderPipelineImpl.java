final class RenderPipelineImpl {
	/**
	 * Marks the span [start, end) of the row beginning at rowOffset in a coverage mask: each
	 * byte becomes 1 (plus base). Spans with end <= start mark nothing.
	 */
	static final void fillRowWithOnes(int rowOffset, int end, byte[] mask, int base, int start, byte guard) {
		// A negative start is clamped to the row's first byte. end is used as given, so rowOffset
		// + end must stay within mask.
		if (start < 0) start = 0;
		// The cast wraps: base 127 writes -128, and base -1 writes 0.
		for (int x = start; x < end; x++) mask[rowOffset + x] = (byte) (base + 1);
	}
}
