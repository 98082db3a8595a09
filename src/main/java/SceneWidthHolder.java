/**
 * Holds one shared static int, sceneWidth, which starts at zero until set.
 */
final class SceneWidthHolder {
	static int sceneWidth;
}
