/**
 * Holds the rebuild-pending flag that SceneRefresh.refresh and SceneRendererReset.resetRenderer
 * raise.
 */
final class SceneRebuildState {
	static boolean sceneRebuildPending;
}
