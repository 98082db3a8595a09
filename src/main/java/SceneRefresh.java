final class SceneRefresh {
	/** Asks for the scene to be built again with the changed scene state. */
	static void refresh(byte guard) {
		SceneRebuildState.sceneRebuildPending = true;
	}
}
