/**
 * Loads font metrics from an archive.
 */
final class ModelLoader {
	private ModelLoader() {
	}

	/** The metrics of font id (file 0 of its group), or null while the file is not there. */
	static final CameraMap load(int id, OpcodeCache archive, byte check) {
		// File 0 of group id. Null data means it is not available yet, so null is returned.
		byte[] data = archive.getFile(id, 0);
		return data == null ? null : new CameraMap(data);
	}

	/**
	 * Before an interface model is drawn (InterfaceRenderer2, component type 6): makes sure the
	 * model and view matrices of the current toolkit exist (the toolkit switch normally sets them).
	 */
	static final void prepareModelDraw(boolean flag) {
		// Each matrix is made only while missing, so existing ones are kept.
		if (ConfigKeyTableC.modelMatrix == null)
			ConfigKeyTableC.modelMatrix = ComponentDrawer.renderContext.createSurface();
		if (TransformState.viewMatrix == null)
			TransformState.viewMatrix = ComponentDrawer.renderContext.createSurface();
	}
}
