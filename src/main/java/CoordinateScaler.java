import java.awt.Canvas;

/** Maps mouse positions on the game canvas to renderer positions when the renderer is scaled. */
final class CoordinateScaler {
	static int scaleX(int x) {
		Canvas canvas = CanvasHolder.gameCanvas;
		// With no canvas, or with no scaling, positions pass through unchanged.
		if (canvas == null || !ClientViewportManager.shouldScaleAcceleratedRenderer())
			return x;
		// Scales from the canvas width to the renderer's logical width for the current display
		// mode.
		return ClientViewportManager.scaleRendererX(x, ClientViewportManager.getLogicalRendererWidth(CameraState.getDisplayMode()), canvas.getWidth());
	}

	static int scaleY(int y) {
		Canvas canvas = CanvasHolder.gameCanvas;
		if (canvas == null || !ClientViewportManager.shouldScaleAcceleratedRenderer())
			return y;
		return ClientViewportManager.scaleRendererY(y, ClientViewportManager.getLogicalRendererHeight(CameraState.getDisplayMode()), canvas.getHeight());
	}
}
