final class SceneBuilder {
	/**
	 * Makes the root interface current for drawing once its group is loaded; an id of -1 builds
	 * nothing.
	 */
	static final void buildScene(int x, int rootId, int y, int height, int width, int offset, boolean root, int flags, int parentId) {
		if (rootId == -1 || !CameraState.loadInterfaceGroup(rootId, 0)) {
			return;
		}
		RenderStateHolder.cachedClips = ComponentRegistry.interfaceDefinitions[rootId];
	}
}
