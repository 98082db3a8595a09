/**
 * Map width, starting at 104, the first of MapSizeTable.sizes.
 */
final class MapWidthHolder {
	static int mapWidth = 104;
}
