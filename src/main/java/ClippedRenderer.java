/** Fills a quad into GameApplet.pixelRows, trimmed to the clip rectangle. */
final class ClippedRenderer {
	static void drawClipped(int x4, int x2, int y3, int x1, int y4, int guard, int y1, int x3, int y2, int colour) {
		int[] xs = { x1, x2, x3, x4 };
		int[] ys = { y1, y2, y3, y4 };
		// Rows above SceneObjectFactory.minPlane or below ClipNode.clipBottom are never visited.
		int top = Math.max(SceneObjectFactory.minPlane, Math.min(Math.min(y1, y2), Math.min(y3, y4)));
		int bottom = Math.min(ClipNode.clipBottom, Math.max(Math.max(y1, y2), Math.max(y3, y4)));
		fillRows(xs, ys, top, bottom, OutgoingPacket.clipLeft, BoundsConstants.clipRight, colour);
	}

	/**
	 * Fills rows top..bottom of the quad (corners xs, ys in order) into GameApplet.pixelRows, one span
	 * per row between the leftmost and rightmost edge crossing, trimmed to columns minColumn..maxColumn.
	 */
	static void fillRows(int[] xs, int[] ys, int top, int bottom, int minColumn, int maxColumn, int colour) {
		for (int row = top; row <= bottom; row++) {
			int left = Integer.MAX_VALUE;
			int right = Integer.MIN_VALUE;
			for (int edge = 0; edge < 4; edge++) {
				// (edge + 1) & 3 wraps corner 3 back to corner 0, which closes the quad.
				int ax = xs[edge], ay = ys[edge], bx = xs[(edge + 1) & 3], by = ys[(edge + 1) & 3];
				if (row < Math.min(ay, by) || row > Math.max(ay, by))
					continue;
				// A horizontal edge adds its whole span. Any other edge adds the x where it
				// crosses row, found by integer interpolation; e.g. (0,0)-(10,10) at row 5 gives
				// 5.
				int crossing = ay == by ? Math.min(ax, bx) : ax + (bx - ax) * (row - ay) / (by - ay);
				int crossingEnd = ay == by ? Math.max(ax, bx) : crossing;
				left = Math.min(left, crossing);
				right = Math.max(right, crossingEnd);
			}
			// A row that no edge crosses keeps left MAX_VALUE and right MIN_VALUE, so the fill
			// loop draws nothing.
			if (left < minColumn)
				left = minColumn;
			if (right > maxColumn)
				right = maxColumn;
			int[] pixels = GameApplet.pixelRows[row];
			for (int column = left; column <= right; column++)
				pixels[column] = colour;
		}
	}
}
