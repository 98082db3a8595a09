/** Rectangle outlines on the 2D raster, clipped to the clip EntityNode sets. */
final class RectClipper {
	static final void fillClipped(int thickness, int y2, int x2, int x1, int y1, int colour, int unused, int opacity) {
		draw(x1, y1, x2, y2, thickness, colour, opacity, OutgoingPacket.clipMinX, ClipOrigin.minPlane, ClipBounds.maxX, ClipExtent.maxY);
	}

	/**
	 * The outline of x1..x2 by y1..y2 (inclusive), thickness pixels wide, drawn within the bounds;
	 * an opacity below 255 blends the colour in by opacity / 256.
	 */
	static final void draw(int x1, int y1, int x2, int y2, int thickness, int colour, int opacity, int minX, int minY, int maxX, int maxY) {
		int[][] rows = GameApplet.pixelRows;
		// Both the clip bounds and the rectangle bounds are inclusive.
		for (int y = Math.max(y1, minY); y <= Math.min(y2, maxY); y++) {
			for (int x = Math.max(x1, minX); x <= Math.min(x2, maxX); x++) {
				// Skips the interior, so only pixels within thickness of an edge are drawn.
				// Columns 10..20 with thickness 2 draw 10, 11, 19 and 20.
				if (x - x1 >= thickness && x2 - x >= thickness && y - y1 >= thickness && y2 - y >= thickness)
					continue;
				if (opacity >= 255) {
					rows[y][x] = colour;
				} else {
					int under = rows[y][x];
					// Red and blue mix in one multiply because 8 spare bits separate them. Green
					// mixes separately, and the two weights sum to 256.
					int rb = ((colour & 0xff00ff) * opacity + (under & 0xff00ff) * (256 - opacity)) >> 8 & 0xff00ff;
					int g = ((colour & 0xff00) * opacity + (under & 0xff00) * (256 - opacity)) >> 8 & 0xff00;
					// The top byte of the result is always 0.
					rows[y][x] = rb | g;
				}
			}
		}
	}
}
