/**
 * Tests whether a point lies strictly within radius of the segment from start to end. The point is
 * projected onto the segment; past either end it is measured against that endpoint, otherwise
 * against the projected foot, and a disabled segment contains nothing.
 */
final class CircleSegment extends LinkableNode {
	boolean enabled = false;
	int endX;
	int endY;
	int radius;
	int startX;
	int startY;

	public CircleSegment() {
	}

	final boolean isInside(int x, int y) {
		if (!enabled)
			return false;
		int p2pDeltaX = endX - startX;
		int p2pDeltaY = endY - startY;
		int p2pDeltaSquare = p2pDeltaX * p2pDeltaX + p2pDeltaY * p2pDeltaY;
		int projectXY = x * p2pDeltaX + y * p2pDeltaY;
		int invariantGen = startX * p2pDeltaX + startY * p2pDeltaY;
		int u = projectXY - invariantGen;
		if (u <= 0) {
			int csDeltaX = x - startX;
			int csDeltaY = y - startY;
			int csDeltaSquare = csDeltaX * csDeltaX + csDeltaY * csDeltaY;
			if (csDeltaSquare < radius * radius)
				return true;
			return false;
		}
		if (u > p2pDeltaSquare) {
			int ceDeltaX = x - endX;
			int ceDeltaY = y - endY;
			int ceDeltaSquare = ceDeltaX * ceDeltaX + ceDeltaY * ceDeltaY;
			if (ceDeltaSquare < radius * radius)
				return true;
			return false;
		}
		// The projection fraction is kept in 1/1024 units: start (0,0), end (10,0) and point (5,2)
		// give u 50, y1 512, foot (5,0) and squared distance 4.
		int y1 = (u << 10) / p2pDeltaSquare;
		int cpDeltaX = startX + (p2pDeltaX * y1 >> 10) - x;
		int cpDeltaY = startY + (p2pDeltaY * y1 >> 10) - y;
		int cpDeltaSquare = cpDeltaX * cpDeltaX + cpDeltaY * cpDeltaY;
		if (cpDeltaSquare < radius * radius)
			return true;
		return false;
	}
}
