final class SceneRendererReset {
	/** After the world map closed: rebuild the scene and the minimap for the game view. */
	static void resetRenderer(boolean keepMinimap) {
		SceneRebuildState.sceneRebuildPending = true;
		if (!keepMinimap)
			MinimapState.lastPlane = -1;
	}
}
