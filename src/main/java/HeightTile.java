/**
 * Stores a tile's position and size narrowed to bytes, plus the given color and height arrays as
 * passed.
 */
final class HeightTile extends LinkableNode {
	short[] colors;
	byte[] heights;
	int heightLevel;
	byte tileX;
	byte tileY;
	byte sizeX;
	byte sizeY;

	HeightTile(int x, int y, int flag, int width, int height, short[] shapes, byte[] indices) {
		tileX = (byte) (x);
		tileY = (byte) (y);
		heightLevel = flag;
		sizeX = (byte) (width);
		sizeY = (byte) (height);
		colors = shapes;
		heights = indices;
	}
}
