/**
 * Linked node holding a region's offsets, sizes, flag and origin value, which the constructor
 * copies unchanged.
 */
final class Region extends LinkedNode {
	int sizeY;

	int originX;

	int offsetY;

	boolean flagged;

	int offsetX;

	int sizeX;

	static int createdCount;

	static float scale;

	Region(int x, int sY, int y, int sX, int value, boolean flag) {
		sizeX = sX;
		sizeY = sY;
		flagged = flag;
		originX = value;
		offsetY = y;
		offsetX = x;
	}
}
