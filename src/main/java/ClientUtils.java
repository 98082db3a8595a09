/** A one-pixel rectangle outline on the 2D raster, clipped to the raster clip (EntityNode.setClipBounds). */
final class ClientUtils {
	/**
	 * The class of a name the server's reflection check sends (NewsLoader.decodeHooks); a missing
	 * class throws ClassNotFoundException, which the check reports as error -1.
	 */
	static final Class classForName(String name, byte guard) throws ClassNotFoundException {
		return Class.forName(name);
	}

	/**
	 * Draws the outline of left..right by top..bottom, inclusive. An edge outside the clip is
	 * skipped, not moved inward; e.g. left 5, right 8 spans 4 columns.
	 */
	static final void drawClipped(int bottom, int top, byte unused, int left, int colour, int right) {
		int minX = Math.max(left, OutgoingPacket.clipMinX);
		int maxX = Math.min(right, ClipBounds.maxX);
		int minY = Math.max(top, ClipOrigin.minPlane);
		int maxY = Math.min(bottom, ClipExtent.maxY);
		int[][] rows = GameApplet.pixelRows;
		// The corners lie on both a row and a column, so they are written twice with the same
		// colour.
		for (int x = minX; x <= maxX; x++) {
			if (top >= minY && top <= maxY)
				rows[top][x] = colour;
			if (bottom >= minY && bottom <= maxY)
				rows[bottom][x] = colour;
		}
		for (int y = minY; y <= maxY; y++) {
			if (left >= minX && left <= maxX)
				rows[y][left] = colour;
			if (right >= minX && right <= maxX)
				rows[y][right] = colour;
		}
	}
}
