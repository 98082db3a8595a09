final class BoundaryObjects {
	/** The wall object on tile (x, z) of plane, or null. */
	static final TileRenderTarget find(int plane, int x, int z) {
		SceneTile tile = SceneTileGrid.tiles[plane][x][z];
		// x and z must lie inside the grid; an empty tile gives null.
		return tile == null ? null : tile.wallObject;
	}
}
