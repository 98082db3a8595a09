final class SceneRendererArray {
	// the ground of each plane of the active tile arrays
	static SceneRenderer[] renderers;
}
