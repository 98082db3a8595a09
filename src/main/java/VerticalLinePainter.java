/** Draws a vertical line into the 2D raster, clipped to the clip bounds EntityNode sets. */
final class VerticalLinePainter {
	static final void paintIfVisible(boolean unused, int y1, int y2, int x, int colour) {
		if (x < OutgoingPacket.clipMinX || x > ClipBounds.maxX)
			return;
		// y1 and y2 may come in either order. A span wholly outside the clip rows draws nothing.
		int top = Math.max(Math.min(y1, y2), ClipOrigin.minPlane);
		int bottom = Math.min(Math.max(y1, y2), ClipExtent.maxY);
		for (int y = top; y <= bottom; y++)
			GameApplet.pixelRows[y][x] = colour;
	}
}
