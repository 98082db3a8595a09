/**
 * Tile lookup in the active scene.
 */
final class SceneTileLookup {
	private SceneTileLookup() {
	}

	/** The tile at x, y on a level, or null when there is none (or no scene). */
	static final SceneTile getTile(int x, int y, int level) {
		SceneTile[][][] tiles = SceneTileGrid.tiles;
		// Each bound is checked before the array it guards is indexed, so coordinates out of range
		// give null instead of throwing.
		if (tiles == null || level < 0 || level >= tiles.length || x < 0 || x >= tiles[level].length || y < 0
				|| y >= tiles[level][x].length)
			return null;
		// The tile itself can still be null for an empty slot.
		return tiles[level][x][y];
	}
}
