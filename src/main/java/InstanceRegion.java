final class InstanceRegion {
	// the one-plane alternative to the standard scene
	static SceneTile[][][] instanceTiles;
	static SceneRenderer[] instanceGrounds;
}
