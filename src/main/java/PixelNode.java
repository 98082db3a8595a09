/**
 * A list node carrying a pixel rectangle, a size index and offset, and a dirty flag, plus a static
 * mapping from the current scale to a pixel size.
 */
class PixelNode extends DoublyLinkedNode {

	int pixelX;
	static int getScaleCount;
	int pixelY;
	int pixelWidth;
	int pixelHeight;
	static int[] table = { 0, 4, 3, 3, 1, 1, 3, 5, 1, 5, 3, 6, 4 };
	byte defaultByte = 5;
	int sizeIndex;
	int sizeOffset;
	boolean dirty;

	public static void clearTable(boolean z) {

		if (z)
			clearTable(false);

		table = null;
	}

	/**
	 * Exact scales 3, 4, 6 and 8 give 37, 50, 75 and 100; any other scale gives 200.
	 */
	static final int getPixelSize(int i) {
		getScaleCount++;

		if (ScaleSettings.scale == 3.0) {
			return 37;
		}
		if (i > -34)
			table = null;
		if (ScaleSettings.scale == 4.0) {
			return 50;
		}
		if (ScaleSettings.scale == 6.0) {
			return 75;
		}
		if (ScaleSettings.scale == 8.0) {
			return 100;
		}
		return 200;
	}

	static long bitwiseOr(final long first, final long second) {
		return (first | second);
	}

	public PixelNode() {
	}
}
