import java.awt.Canvas;

/**
 * Scaled presentation of the hardware toolkits: in display modes 1 and 2 with scaling requested,
 * the scene is rendered at the logical game size (765 by 503) and stretched onto the canvas,
 * keeping its aspect ratio and centred.
 */
final class StretchPresentation {
	private StretchPresentation() {
	}

	static int logicalWidth() {
		return 765;
	}

	static int logicalHeight() {
		return 503;
	}

	/** Width the renderer draws at in a display mode: the logical width when scaled. */
	static int rendererWidth(int displayMode) {
		// Modes other than 1 and 2 draw at the container size, unscaled.
		return displayMode == 1 || displayMode == 2 ? logicalWidth() : ContainerSizeState.containerWidth;
	}

	static int rendererHeight(int displayMode) {
		return displayMode == 1 || displayMode == 2 ? logicalHeight() : ContainerSizeState.containerHeight;
	}

	static int targetWidth() {
		Canvas canvas = CanvasHolder.gameCanvas;
		// With no canvas this gives 0, and then every present size and offset is 0.
		return canvas == null ? 0 : canvas.getWidth();
	}

	static int targetHeight() {
		Canvas canvas = CanvasHolder.gameCanvas;
		return canvas == null ? 0 : canvas.getHeight();
	}

	static boolean shouldScaleAcceleratedRenderer() {
		int displayMode = CameraState.getDisplayMode();
		return ClientViewportManager.shouldScaleAcceleratedRenderer(DisplayModeFlags.scaledDisplayRequested, displayMode,
				rendererWidth(displayMode), rendererHeight(displayMode), targetWidth(), targetHeight());
	}

	/** Scale that fits the logical size into the target, keeping the aspect ratio. */
	private static float scale(int targetWidth, int targetHeight) {
		// Target 1530 by 503 gives min(2.0, 1.0) = 1.0. The height limits, so the image stays 765
		// by 503.
		return Math.min(targetWidth / (float) logicalWidth(), targetHeight / (float) logicalHeight());
	}

	static int presentWidth(int targetWidth, int targetHeight) {
		return Math.round(logicalWidth() * scale(targetWidth, targetHeight));
	}

	static int presentHeight(int targetWidth, int targetHeight) {
		return Math.round(logicalHeight() * scale(targetWidth, targetHeight));
	}

	static int presentX(int targetWidth, int targetHeight) {
		// Integer division: target width 766 at scale 1.0 gives x 0, leaving the odd pixel on the
		// right.
		return (targetWidth - presentWidth(targetWidth, targetHeight)) / 2;
	}

	static int presentY(int targetWidth, int targetHeight) {
		return (targetHeight - presentHeight(targetWidth, targetHeight)) / 2;
	}

	/** The StretchRect filter: D3DTEXF_LINEAR. */
	static int directXPresentationFilter() {
		return 2;
	}
}
