/**
 * A shadow sprite of the hardware ground: a byte mask of rowStride columns by heightDelta rows,
 * placed at originX (column) and originY (row) of its tile block, one pixel in from the border.
 */
final class ByteConsoleBuffer extends ConsoleBuffer {
	/**
	 * All fields are final: the position, size and mask never change after construction.
	 */
	final int originX;
	final int originY;
	final int rowStride;
	final int heightDelta;
	final byte[] pixels;

	ByteConsoleBuffer(int originX, int originY, int width, int height, byte[] pixels) {
		this.originX = originX;
		this.originY = originY;
		this.rowStride = width;
		this.heightDelta = height;
		// Keeps the caller's array itself, so later writes to it show here.
		this.pixels = pixels;
	}
}
