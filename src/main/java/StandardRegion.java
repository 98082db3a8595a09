final class StandardRegion {
	static SceneTile[][][] standardTiles;
	static SceneRenderer[] standardGrounds;
}
