/** Where a tile's overhead marker is drawn: world position, height, and whether an entity raised it. */
final class TileAttachment {
	int positionX;
	int positionY;
	int plane;
	boolean raised;
}
