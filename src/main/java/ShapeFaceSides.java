/**
 * The 13 tile shapes. Each is a list of overlay triangles and floor triangles over the 13 template
 * points of TerrainBuilder (0..7 walk the border from (0, 0), corners even, 8..12 inside). A
 * shape-0 tile without an overlay is drawn as shape 12, a full floor square. A
 * triangle lying on a tile side has that side as its first two points, so it can be split at the
 * side's midpoint.
 */
final class ShapeFaceSides {
	/**
	 * One row per shape. Each triangle lists three template points from 0 to 12. Shape 0's overlay
	 * and shape 12's floor are the same two triangles, which cover the full square.
	 */
	private static final int[][][] OVERLAY = {
		{ {0, 2, 4}, {4, 6, 0} },
		{ {0, 2, 6} },
		{ {0, 1, 7} },
		{ {0, 2, 3}, {3, 5, 0}, {5, 6, 0} },
		{ {0, 2, 3}, {3, 7, 0} },
		{ {0, 1, 5}, {5, 6, 0} },
		{ {0, 2, 12}, {6, 0, 12} },
		{ {0, 1, 12}, {7, 0, 12} },
		{ {0, 2, 4}, {4, 12, 0} },
		{ {0, 2, 3}, {6, 0, 3} },
		{ {0, 1, 10} },
		{ {0, 2, 11}, {0, 11, 10} },
		{},
	};
	/**
	 * Shape 0 has no floor, because its overlay covers the whole tile.
	 */
	private static final int[][][] FLOOR = {
		{},
		{ {2, 4, 6} },
		{ {1, 2, 4}, {4, 6, 7}, {7, 1, 4} },
		{ {3, 4, 5} },
		{ {3, 4, 6}, {6, 7, 3} },
		{ {1, 2, 4}, {4, 5, 1} },
		{ {2, 4, 12}, {4, 6, 12} },
		{ {1, 2, 4}, {1, 4, 12}, {4, 6, 12}, {6, 7, 12} },
		{ {4, 6, 12}, {6, 0, 12} },
		{ {3, 4, 6} },
		{ {1, 2, 4}, {1, 4, 10}, {4, 6, 10}, {6, 0, 10} },
		{ {2, 4, 11}, {4, 6, 11}, {6, 10, 11}, {6, 0, 10} },
		{ {0, 2, 4}, {4, 6, 0} },
	};

	static int[][] shapeA = faces(0);

	// vertex k (0, 1 or 2) of every face, overlay faces first
	static final int[][] faces(int k) {
		// For each shape the overlay faces come first, then the floor faces, so the first
		// overlayCounts()[shape] entries are overlay faces. Example: shape 2 has 1 overlay face
		// and 3 floor faces, giving 4 entries.
		int[][] table = new int[OVERLAY.length][];
		for (int shape = 0; shape < OVERLAY.length; shape++) {
			int[][] overlay = OVERLAY[shape];
			int[][] floor = FLOOR[shape];
			table[shape] = new int[overlay.length + floor.length];
			for (int i = 0; i < overlay.length; i++)
				table[shape][i] = overlay[i][k];
			for (int i = 0; i < floor.length; i++)
				table[shape][overlay.length + i] = floor[i][k];
		}
		return table;
	}

	static final int[] overlayCounts() {
		return counts(OVERLAY);
	}

	static final int[] floorCounts() {
		return counts(FLOOR);
	}

	private static int[] counts(int[][][] parts) {
		int[] counts = new int[parts.length];
		for (int shape = 0; shape < parts.length; shape++)
			counts[shape] = parts[shape].length;
		return counts;
	}

	// [shape][point]: the point is a corner of an overlay (or floor) triangle
	static final boolean[][] pointMask(boolean floor) {
		int[][][] parts = floor ? FLOOR : OVERLAY;
		// 13 is the number of template points.
		boolean[][] mask = new boolean[parts.length][13];
		for (int shape = 0; shape < parts.length; shape++)
			for (int[] face : parts[shape])
				for (int point : face)
					mask[shape][point] = true;
		return mask;
	}

	// [shape][side]: the overlay covers the whole side (0 low y, 1 high x, 2 high y, 3 low x)
	static final boolean[][] coveredSides() {
		boolean[][] covered = new boolean[OVERLAY.length][4];
		for (int shape = 0; shape < OVERLAY.length; shape++)
			for (int side = 0; side < 4; side++) {
				// Side s runs from corner 2s through midpoint 2s+1 to corner 2s+2. The & 7 wraps
				// side 3 to the points 6, 7, 0.
				int from = side * 2, mid = from + 1, to = (from + 2) & 7;
				// A side is covered by one corner-to-corner edge, or by both of its half edges.
				// Example: shape 1's face {0, 2, 6} covers sides 0 (0-2) and 3 (6-0).
				covered[shape][side] = hasEdge(shape, from, to)
						|| hasEdge(shape, from, mid) && hasEdge(shape, mid, to);
			}
		return covered;
	}

	// [shape][side]: index of the overlay face whose first two points lie on the side, or -1
	static final int[][] sideFaces() {
		int[][] sides = new int[OVERLAY.length][4];
		for (int shape = 0; shape < OVERLAY.length; shape++)
			for (int side = 0; side < 4; side++) {
				sides[shape][side] = -1;
				int from = side * 2, to = (from + 2) & 7;
				// Unlike hasEdge, the order of the points matters here. If several faces match,
				// the last one wins. Shape 0 gives side 0 face 0, side 2 face 1, and side 3 -1.
				for (int i = 0; i < OVERLAY[shape].length; i++)
					if (OVERLAY[shape][i][0] == from && OVERLAY[shape][i][1] == to)
						sides[shape][side] = i;
			}
		return sides;
	}

	private static boolean hasEdge(int shape, int a, int b) {
		for (int[] face : OVERLAY[shape])
			for (int i = 0; i < 3; i++) {
				int p = face[i], q = face[(i + 1) % 3];
				// An edge matches in either direction.
				if (p == a && q == b || p == b && q == a)
					return true;
			}
		return false;
	}
}
