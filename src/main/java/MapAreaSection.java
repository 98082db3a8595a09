/** One rectangle of a MapArea: its plane, the world rectangle and where it is drawn on the map. */
final class MapAreaSection extends LinkedNode {
	int plane;
	/**
	 * finish folds these world corners into MapArea's bounds; the map corners take no part.
	 */
	int worldMinX;
	int worldMinY;
	int worldMaxX;
	int worldMaxY;
	int mapMinX;
	int mapMinY;
	int mapMaxX;
	int mapMaxY;

	MapAreaSection(int plane, int worldMinX, int worldMinY, int worldMaxX, int worldMaxY, int mapMinX, int mapMinY, int mapMaxX, int mapMaxY) {
		this.plane = plane;
		this.worldMinX = worldMinX;
		this.worldMinY = worldMinY;
		this.worldMaxX = worldMaxX;
		this.worldMaxY = worldMaxY;
		this.mapMinX = mapMinX;
		this.mapMinY = mapMinY;
		this.mapMaxX = mapMaxX;
		this.mapMaxY = mapMaxY;
	}
}
