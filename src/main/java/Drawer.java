/** The world list ping flag and one-pixel rectangle outlines on the 2D raster. */
final class Drawer {
	static IncomingPacket incomingOpcode = new IncomingPacket(72, -2);
	/** Set while the world list entries still need their pings (GlArrayBuffer.resolvePendingEntries). */
	static boolean resolvePending;

	/** A one-pixel outline of left..right by top..bottom, which lies inside the clip. */
	static final void drawUnclipped(int left, int top, boolean unused, int bottom, int colour, int right) {
		// There are no bounds checks here; the rectangle must lie inside the raster.
		int[][] rows = GameApplet.pixelRows;
		// Corners are written twice; a zero-size rectangle draws one pixel.
		for (int x = left; x <= right; x++) {
			rows[top][x] = colour;
			rows[bottom][x] = colour;
		}
		for (int y = top; y <= bottom; y++) {
			rows[y][left] = colour;
			rows[y][right] = colour;
		}
	}
}
