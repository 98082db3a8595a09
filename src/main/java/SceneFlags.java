/**
 * Holds the shared sceneDirty and sceneValid flags; SceneRefresher.refreshScene sets sceneValid
 * after refreshing.
 */
final class SceneFlags {
	static boolean sceneDirty;
	static boolean sceneValid;
}
