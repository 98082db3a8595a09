/** Size of the texture being generated, shared by every texture operation. */
final class TextureColumns {
	static int width;
	static int height;
	static int widthMask;
	static int heightMask;
	/** Column and row positions in 12-bit fixed point, 0 up to 4096. */
	static int[] xPositions;
	static int[] yPositions;

	static void setSize(int guard, int columns, int rows) {
		// Setting the same size keeps the arrays; they are rebuilt only on a change.
		if (width != columns) {
			xPositions = new int[columns];
			for (int x = 0; x < columns; x++)
				xPositions[x] = (x << 12) / columns;
			width = columns;
			// A wrap mask only for power-of-two sizes.
			widthMask = columns - 1;
		}
		if (height != rows) {
			// width already equals columns here, so a square size shares one array for both axes.
			if (rows == width) {
				yPositions = xPositions;
			} else {
				yPositions = new int[rows];
				for (int y = 0; y < rows; y++)
					yPositions[y] = (y << 12) / rows;
			}
			height = rows;
			heightMask = rows - 1;
		}
	}
}
