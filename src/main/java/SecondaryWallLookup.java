/** The second wall object of a scene tile. */
final class SecondaryWallLookup {
	static final TileRenderTarget getTileObject(int plane, int x, int z) {
		// Returns null for an empty tile. The plane, x and z must lie inside the grid, or indexing
		// throws.
		SceneTile tile = SceneTileGrid.tiles[plane][x][z];
		return tile == null ? null : tile.wallObjectAlt;
	}
}
