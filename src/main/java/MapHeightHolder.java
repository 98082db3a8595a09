/**
 * Map height, starting at 104, the first of MapSizeTable.sizes.
 */
final class MapHeightHolder {
	static int mapHeight = 104;
}
