/**
 * Holds one shared Object, normalSceneArray, which stays null until it is assigned.
 */
final class SceneStateHolder {
	static Object normalSceneArray;
}
