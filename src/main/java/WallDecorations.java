final class WallDecorations {
	/** The wall decoration on tile (x, z) of plane, or null. */
	static final WallDecoration find(int plane, int x, int z) {
		// plane, x and z must lie inside the grid. An empty tile gives null.
		SceneTile tile = SceneTileGrid.tiles[plane][x][z];
		return tile == null ? null : tile.wallDecor;
	}
}
