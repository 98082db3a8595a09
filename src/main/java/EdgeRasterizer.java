/**
 * Fills polygons one scanline at a time: vertex x, y pairs become four-int edge records sorted by
 * start y, and on each row the active edges are sorted by x and taken in pairs as spans. All
 * fields are static and shared, so a fill must run resetEdges, loadEdges, initScan and then
 * advanceEdges until it returns false, reading one span per true result.
 */
final class EdgeRasterizer {
	/**
	 * Records before activeEnd have ended; those from it up to edgeScan are active on the current
	 * row.
	 */
	private static int activeEnd;
	private static int scanline;
	private static int edgeCursor;
	private static int edgeScan;
	/**
	 * Edges are stored as four ints: start x, start y, end x and end y. Once an
	 * edge is active its x is 16.16 fixed point and its end x holds the slope.
	 */
	private static int[] edgeData;
	/**
	 * Ints used in edgeData, four per edge.
	 */
	private static int edgeCount;
	private static int spanRight;
	private static int spanLeft;

	private static final boolean advanceEdges(int maxY) {
		int edgeScan = EdgeRasterizer.edgeScan;
		int edgeCursor = EdgeRasterizer.edgeCursor;
		int scanline = EdgeRasterizer.scanline;
		int activeEnd;
		// This loop runs only when the cursor has used up the row's active edges; each pass steps
		// one row and resets the cursor to the first active edge.
		for (; edgeCursor >= edgeScan; edgeCursor = activeEnd) {
			scanline++;
			EdgeRasterizer.scanline = scanline;
			if (scanline >= maxY) {
				return false;
			}
			activeEnd = EdgeRasterizer.activeEnd;
			// Activate the edges that start on this scanline.
			for (; edgeScan < edgeCount; edgeScan += 4) {
				int startY = edgeData[edgeScan + 1];
				if (scanline < startY) {
					break;
				}
				int startX = edgeData[edgeScan];
				// Slope is the x change per row in 16.16: edge (10,0)-(20,4) gives (10 << 16) / 4
				// = 163840, i.e. 2.5; horizontal edges are never stored, so the divisor is
				// nonzero.
				int slope = (edgeData[edgeScan + 2] - startX << 16)
						/ (edgeData[edgeScan + 3] - startY);
				// The added 32768 is half a pixel, so the later shift right rounds to the nearest
				// pixel.
				edgeData[edgeScan] = (startX << 16) + 32768;
				edgeData[edgeScan + 2] = slope;
			}
			// Drop the edges that end on this scanline.
			for (int edge = activeEnd; edge < edgeScan; edge += 4) {
				// An ended record is overwritten by the one at activeEnd, which then moves past
				// it, so ended slots gather below activeEnd without shifting the rest.
				if (scanline >= edgeData[edge + 3]) {
					edgeData[edge] = edgeData[activeEnd];
					edgeData[edge + 1] = edgeData[activeEnd + 1];
					edgeData[edge + 2] = edgeData[activeEnd + 2];
					edgeData[edge + 3] = edgeData[activeEnd + 3];
					activeEnd += 4;
				}
			}
			if (activeEnd == edgeCount) {
				edgeCount = 0;
				return false;
			}
			sortActiveEdges(activeEnd, edgeScan);
			EdgeRasterizer.activeEnd = activeEnd;
			EdgeRasterizer.edgeScan = edgeScan;
		}
		// Sorted edges pair first with second, third with fourth, giving even-odd filling; x
		// values 10.5 and 30.5 give the span 10 to 30.
		spanLeft = edgeData[edgeCursor] >> 16;
		spanRight = edgeData[edgeCursor + 4] >> 16;
		edgeData[edgeCursor] += edgeData[edgeCursor + 2];
		edgeData[edgeCursor + 4] += edgeData[edgeCursor + 6];
		edgeCursor += 8;
		EdgeRasterizer.edgeCursor = edgeCursor;
		return true;
	}

	private static final void renderPolygon(DisplayTarget target, int[] points, int start,
			int count, int colour, int[] rowOffsets, int[] rowLengths) {
		int[] clip = new int[4];
		target.A(clip);
		// With row tables there must be one entry per row from clip[1] up to clip[3], indexed by
		// scanline - clip[1].
		if (rowOffsets != null && clip[3] - clip[1] != rowOffsets.length) {
			throw new IllegalStateException();
		}
		resetEdges();
		loadEdges(points, start, count);
		initScan(clip[1]);
		while (advanceEdges(clip[3])) {
			int spanLeft = EdgeRasterizer.spanLeft;
			int spanRight = EdgeRasterizer.spanRight;
			int scanline = EdgeRasterizer.scanline;
			if (rowOffsets != null) {
				int row = scanline - clip[1];
				// Clamps the span to rowOffsets[row] through rowOffsets[row] + rowLengths[row],
				// both shifted by clip[0]: offset 5, length 10 and clip[0] 100 turn 90..120 into
				// 105..115; rows left with no width are skipped.
				if (spanLeft < rowOffsets[row] + clip[0]) {
					spanLeft = rowOffsets[row] + clip[0];
				}
				if (spanRight > rowOffsets[row] + rowLengths[row] + clip[0]) {
					spanRight = rowOffsets[row] + rowLengths[row] + clip[0];
				}
				if (spanRight - spanLeft <= 0) {
					continue;
				}
			}
			target.e(spanLeft, scanline, spanRight - spanLeft, colour, 1);
		}
	}

	private static final void loadEdges(int[] points, int start, int count) {
		// count is in ints, so the buffer needs 2 * count more ints, four for each of up to count
		// / 2 edges; a triangle's 6 ints need 12.
		int capacity = edgeCount + (count << 1);
		if (edgeData == null || edgeData.length < capacity) {
			int[] grown = new int[capacity];
			for (int i = 0; i < edgeCount; i++) {
				grown[i] = edgeData[i];
			}
			edgeData = grown;
		}
		int end = count + start;
		// prev starts at the last vertex so the first edge closes the polygon.
		int prev = end - 2;
		// Store every non-horizontal edge with its upper point first.
		for (int cur = start; cur < end; cur += 2) {
			int prevY = points[prev + 1];
			int curY = points[cur + 1];
			if (prevY < curY) {
				edgeData[edgeCount++] = points[prev];
				edgeData[edgeCount++] = prevY;
				edgeData[edgeCount++] = points[cur];
				edgeData[edgeCount++] = curY;
			} else if (curY < prevY) {
				edgeData[edgeCount++] = points[cur];
				edgeData[edgeCount++] = curY;
				edgeData[edgeCount++] = points[prev];
				edgeData[edgeCount++] = prevY;
			}
			prev = cur;
		}
	}

	/**
	 * Quicksorts records in [lo, hi) by start y with the first as pivot; the pivot's slot is a
	 * hole that each smaller record fills before the hole moves one record right.
	 */
	private static final void sortEdges(int lo, int hi) {
		if (hi > lo + 4) {
			int pivot = lo;
			int pivotX = edgeData[pivot];
			int pivotY = edgeData[pivot + 1];
			int pivotEndX = edgeData[pivot + 2];
			int pivotEndY = edgeData[pivot + 3];
			for (int edge = lo + 4; edge < hi; edge += 4) {
				int edgeY = edgeData[edge + 1];
				if (edgeY < pivotY) {
					edgeData[pivot] = edgeData[edge];
					edgeData[pivot + 1] = edgeY;
					edgeData[pivot + 2] = edgeData[edge + 2];
					edgeData[pivot + 3] = edgeData[edge + 3];
					pivot += 4;
					edgeData[edge] = edgeData[pivot];
					edgeData[edge + 1] = edgeData[pivot + 1];
					edgeData[edge + 2] = edgeData[pivot + 2];
					edgeData[edge + 3] = edgeData[pivot + 3];
				}
			}
			edgeData[pivot] = pivotX;
			edgeData[pivot + 1] = pivotY;
			edgeData[pivot + 2] = pivotEndX;
			edgeData[pivot + 3] = pivotEndY;
			sortEdges(lo, pivot);
			sortEdges(pivot + 4, hi);
		}
	}

	private static final void initScan(int minY) {
		if (edgeCount >= 0) {
			sortEdges(0, edgeCount);
			int firstY = edgeData[1];
			if (firstY < minY) {
				firstY = minY;
			}
			int start = 0;
			int edge;
			for (edge = 0; edge < edgeCount; edge += 4) {
				int startY = edgeData[edge + 1];
				if (firstY < startY) {
					break;
				}
				int startX = edgeData[edge];
				int slope = (edgeData[edge + 2] - startX << 16)
						/ (edgeData[edge + 3] - startY);
				// Edges that start above firstY are advanced by firstY - startY rows:
				// (10,0)-(20,4) clipped to row 2 starts at 10.5 + 2 * 2.5 = 15.5.
				edgeData[edge] = (startX << 16) + 32768 + (firstY - startY) * slope;
				edgeData[edge + 2] = slope;
			}
			activeEnd = start;
			edgeScan = edge;
			edgeCursor = edge;
			// One row early, because edgeCursor equals edgeScan and advanceEdges steps a row
			// before its first span.
			scanline = firstY - 1;
		} else {
			edgeCursor = 0;
			edgeScan = 0;
			activeEnd = 0;
			scanline = 2147483646;
		}
	}

	public static void clearEdgeData() {
		edgeData = null;
	}

	/** Draws a polygon on the screen clipped with arbitrary bounds. */
	static final void drawClippedPolygon(DisplayTarget target, int[] points, int colour,
			int[] rowOffsets, int[] rowLengths) {
		renderPolygon(target, points, 0, points.length, colour, rowOffsets, rowLengths);
	}

	/** Draws a polygon on the given target. */
	static final void drawPolygon(DisplayTarget target, int[] points, int colour) {
		renderPolygon(target, points, 0, points.length, colour, null, null);
	}

	private static final void sortActiveEdges(int start, int end) {
		for (; end >= start + 8; end -= 4) {
			int sorted = 1;
			for (int edge = start + 4; edge < end; edge += 4) {
				int prevX = edgeData[edge - 4];
				int curX = edgeData[edge];
				if (prevX > curX) {
					sorted = 0;
					edgeData[edge - 4] = curX;
					edgeData[edge] = prevX;
					// Start y is not swapped, since active edges never read it again.
					int slope = edgeData[edge - 2];
					edgeData[edge - 2] = edgeData[edge + 2];
					edgeData[edge + 2] = slope;
					int endY = edgeData[edge - 1];
					edgeData[edge - 1] = edgeData[edge + 3];
					edgeData[edge + 3] = endY;
				}
			}
			if (sorted != 0) {
				break;
			}
		}
	}

	private static final void resetEdges() {
		edgeCount = 0;
	}
}
