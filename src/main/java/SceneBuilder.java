final class SceneBuilder {
	/**
	 * Draws the root interface (once its group is loaded) into the clip x, y, width, height: the
	 * components whose parent is parentId, each top-level one claiming a click rectangle, shifted
	 * by offset (x) and flags (y). An id of -1 draws nothing. A component being dragged is skipped
	 * here and drawn last by RenderTask.renderScene.
	 */
	static final void buildScene(int x, int rootId, int y, int height, int width, int offset, boolean root, int flags, int parentId) {
		// -1 is checked first, so loadInterfaceGroup is never asked for it. A group that is not
		// loaded yet draws nothing on this call.
		if (rootId == -1 || !CameraState.loadInterfaceGroup(rootId, 0)) {
			return;
		}
		InterfaceRenderer2.drawInterfaceTree(-1, x, offset, ComponentRegistry.interfaceDefinitions[rootId], -79, parentId, y, width, height, flags);
	}
}
