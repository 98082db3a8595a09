/**
 * A shadow sprite of the OpenGL ground chunks: a byte mask of cols by rows placed at offsetX,
 * offsetY of its chunk, one pixel in from the border.
 */
final class ConsoleBufferSub2 extends ConsoleBuffer {
	final int offsetX;
	final int offsetY;
	final int cols;
	final int rows;
	/**
	 * The array passed in is kept, not copied; it holds cols times rows cells.
	 */
	final byte[] mask;

	ConsoleBufferSub2(int offsetX, int offsetY, int cols, int rows, byte[] mask) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.cols = cols;
		this.rows = rows;
		this.mask = mask;
	}
}
