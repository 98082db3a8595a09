final class ScanlineFill {
	/** Fills row[start .. end - 1] with colour. */
	static final void fillSpan(int end, int start, boolean flag, int colour, int[] row) {
		ArrayUtils.fillInts(row, start, end - start, colour);
	}
}
