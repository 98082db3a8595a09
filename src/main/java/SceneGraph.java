final class SceneGraph {
	/** The scene's tile grid [plane][x][z] (SceneTileGrid.tiles while a scene is loaded). */
	static SceneTile[][][] tiles;
}
