/**
 * Scene colour and fog offset the inactive pipeline passes to the toolkit.
 */
final class SceneOffsets {
	static int sceneOffsetX;
}
