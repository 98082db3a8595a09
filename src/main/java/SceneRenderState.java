/** Content type of the component the game scene is drawn in. */
final class SceneRenderState {
	static int sceneContentType = 1407;
}
