/**
 * Switches the renderer: the old toolkit is released and one for mode (0-5) is built on the game
 * canvas. With fallBack a mode that cannot start here (no native library, no GL/DirectX) gives
 * the pure-Java toolkit (mode 0) instead.
 */
final class ViewportReset {
	static final void apply(int guard, int mode, boolean fallBack) {
		DisplayTarget old = ComponentDrawer.renderContext;
		ComponentDrawer.renderContext = null;
		// The old toolkit is released before the new one is built, and renderContext stays null in
		// between.
		if (old != null) old.releaseSlot(false);
		DisplayTarget toolkit;
		try {
			toolkit = DisplayTarget.createContext((byte) 0, 0, IndexSlot.idx31, mode, CanvasHolder.gameCanvas, ContainerType.configCache);
		} catch (RuntimeException | LinkageError e) {
			// Without fallBack, or when mode 0 itself fails, the error propagates and
			// renderContext stays null.
			if (!fallBack || mode == 0) throw e;
			GpuSprite.reportClientError("renderer " + mode + " could not start", (byte) 0, e);
			toolkit = DisplayTarget.createContext((byte) 0, 0, IndexSlot.idx31, 0, CanvasHolder.gameCanvas, ContainerType.configCache);
		}
		ComponentDrawer.renderContext = toolkit;
		// The id follows the toolkit actually built, so a software fallback records 0.
		ActiveToolkit.toolkitId = toolkit instanceof SoftwareDisplayTarget ? 0 : mode;
		ConfigKeyTableC.modelMatrix = toolkit.createSurface();
		TransformState.viewMatrix = toolkit.createSurface();
		// the old toolkit's scene camera: none until the new one draws the scene
		Projection.projector = null;
	}
}
