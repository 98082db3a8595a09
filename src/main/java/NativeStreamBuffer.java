final class NativeStreamBuffer {
	/** Vertical line in column x from row y1 to row y2 (either order) of the pixel raster. */
	static final void drawVertical(int colour, byte guard, int y1, int x, int y2) {
		int[] column = GameApplet.pixelRows[x];
		// The larger end is exclusive: rows 2 and 5 fill 2, 3 and 4, and equal ends draw nothing.
		for (int y = Math.min(y1, y2); y < Math.max(y1, y2); y++)
			column[y] = colour;
	}
}
