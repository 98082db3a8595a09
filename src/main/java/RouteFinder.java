/**
 * Shared state of the breadth-first route search (LocRouteDef.routeFinderType2): the 128 by 128
 * local grid of step directions (via, 0 = unvisited) and step counts, the 4096-slot tile queue,
 * and the tile the last search ended on.
 */
final class RouteFinder {
	static int[][] via = new int[128][128];
	static int[][] cost = new int[128][128];
	static int[] tileQueueX = new int[4096];
	static int[] tileQueueY = new int[4096];
	static int CurX;
	static int CurY;

	/**
	 * True when a mover of size moverSizeX by moverSizeY at (x, y) overlaps the area of size
	 * sizeX by sizeY at (destX, destY).
	 */
	static final boolean reachedArea(int destX, int destY, int x, int y, int sizeX, int sizeY, int moverSizeX, int moverSizeY) {
		// The ranges are half-open, so touching edges do not overlap. For example, x 5 with size 1
		// against destX 6 with size 2: 6 < 6 fails, giving false, while x 6 gives true.
		return x < destX + sizeX && destX < x + moverSizeX && y < destY + sizeY && destY < y + moverSizeY;
	}
}
