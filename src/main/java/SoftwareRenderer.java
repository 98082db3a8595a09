/** Rectangle outlines on the 2D raster that lie inside the clip (RectClipper draws the others). */
final class SoftwareRenderer {
	/**
	 * The first argument is not read; the same four corners are passed twice, as the outline and
	 * as the second rectangle RectClipper.draw takes.
	 */
	static final void fillRect(int unused, int y1, int colour, int y2, int thickness, int opacity, int x2, int x1) {
		RectClipper.draw(x1, y1, x2, y2, thickness, colour, opacity, x1, y1, x2, y2);
	}
}
