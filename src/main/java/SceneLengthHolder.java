/**
 * Holds one shared static int, sceneLength, which starts at zero until set.
 */
final class SceneLengthHolder {
	static int sceneLength;
}
