/*
 * Holds the viewport sizing rules and renderer scaling checks, mostly as pure functions of display
 * mode, game state and sizes, with wrappers that read the current mode and state. Requested sizes
 * are raised to a per-mode minimum before being stored in ContainerSizeState.
 * requestGameThreadResize clamps the size, marks the resize pending, asks for a minimap rebuild
 * only when the clamped size differs from the last one it rebuilt for, and requests a frame
 * refresh. That last minimap size is the class's only own state. Refresh requests are forwarded to
 * GraphicsTransitionGate.
 */
import java.awt.Canvas;
import java.awt.EventQueue;

final class ClientViewportManager {
	private static int lastMinimapResizeWidth = -1;
	private static int lastMinimapResizeHeight = -1;

	private ClientViewportManager() {
	}

	static boolean isAcceleratedRenderer() {
		return ComponentDrawer.renderContext instanceof GlToolkit
				|| ComponentDrawer.renderContext instanceof DirectXToolkit;
	}

	static boolean shouldScaleAcceleratedRenderer() {
		return StretchPresentation.shouldScaleAcceleratedRenderer();
	}

	/**
	 * True only when scaling was requested, the mode is 1 or 2, and the source size is positive
	 * and differs from the target in at least one dimension; e.g. 1080x720 onto 1920x1080 in mode
	 * 2 scales, onto 1080x720 it does not.
	 */
	static boolean shouldScaleAcceleratedRenderer(
			boolean scaledDisplayRequested,
			int displayMode,
			int sourceWidth,
			int sourceHeight,
			int targetWidth,
			int targetHeight) {
		if (!scaledDisplayRequested) {
			return false;
		}
		if (displayMode != 1 && displayMode != 2) {
			return false;
		}
		return sourceWidth > 0
				&& sourceHeight > 0
				&& (sourceWidth != targetWidth || sourceHeight != targetHeight);
	}

	static int getLogicalRendererWidth(int displayMode) {
		return StretchPresentation.rendererWidth(displayMode);
	}

	static int getLogicalRendererHeight(int displayMode) {
		return StretchPresentation.rendererHeight(displayMode);
	}

	/**
	 * Maps a screen x onto the renderer width; the long product avoids int overflow and the
	 * division truncates. E.g. x 960 with source 1080 and target 1920 gives 540. Non-positive or
	 * equal widths return x unchanged.
	 */
	static int scaleRendererX(int screenX, int sourceWidth, int targetWidth) {
		if (targetWidth <= 0 || sourceWidth <= 0 || sourceWidth == targetWidth) {
			return screenX;
		}
		return (int) ((((long) screenX) * sourceWidth) / targetWidth);
	}

	static int scaleRendererY(int screenY, int sourceHeight, int targetHeight) {
		if (targetHeight <= 0 || sourceHeight <= 0 || sourceHeight == targetHeight) {
			return screenY;
		}
		return (int) ((((long) screenY) * sourceHeight) / targetHeight);
	}

	/**
	 * True on the AWT event dispatch thread while an OpenGL or DirectX toolkit is the render
	 * context.
	 */
	static boolean shouldDeferRendererResize() {
		return EventQueue.isDispatchThread() && isAcceleratedRenderer();
	}

	static void configureGameCanvas(Canvas canvas) {
		if (canvas == null) {
			return;
		}
		// The game renders the canvas itself, so AWT repaints are not wanted.
		canvas.setIgnoreRepaint(true);
	}

	static boolean isFixedGameViewportState(int gameState) {
		return gameState == 10
		|| gameState == 11
		|| gameState == 12;
	}

	/**
	 * Mode 1 in game states 10 to 12 needs at least 765x503; otherwise modes 1 and 2 need
	 * 1080x720, and other modes have no minimum (0).
	 */
	static int minimumViewportWidth(int displayMode, boolean fixedGameViewport) {
		if (displayMode == 1 && fixedGameViewport) {
			return 765;
		}
		if (displayMode == 1
				|| displayMode == 2) {
			return 1080;
		}
		return 0;
	}

	static int minimumViewportHeight(int displayMode, boolean fixedGameViewport) {
		if (displayMode == 1 && fixedGameViewport) {
			return 503;
		}
		if (displayMode == 1
				|| displayMode == 2) {
			return 720;
		}
		return 0;
	}

	static int clampViewportWidth(int displayMode, boolean fixedGameViewport, int requestedWidth) {
		int minimumWidth = minimumViewportWidth(displayMode, fixedGameViewport);
		// Only positive requests are raised, e.g. mode 2 with 800 gives 1080, while 0 or a
		// negative request passes through unchanged.
		return minimumWidth > 0 && requestedWidth > 0
				? Math.max(minimumWidth, requestedWidth)
				: requestedWidth;
	}

	static int clampViewportHeight(int displayMode, boolean fixedGameViewport, int requestedHeight) {
		int minimumHeight = minimumViewportHeight(displayMode, fixedGameViewport);
		return minimumHeight > 0 && requestedHeight > 0
				? Math.max(minimumHeight, requestedHeight)
				: requestedHeight;
	}

	static int currentMinimumViewportWidth() {
		return minimumViewportWidth(currentDisplayMode(), isFixedGameViewportState(ClientState.gameState));
	}

	static int currentMinimumViewportHeight() {
		return minimumViewportHeight(
				currentDisplayMode(), isFixedGameViewportState(ClientState.gameState));
	}

	static int clampCurrentViewportWidth(int requestedWidth) {
		return clampViewportWidth(
				currentDisplayMode(), isFixedGameViewportState(ClientState.gameState), requestedWidth);
	}

	static int clampCurrentViewportHeight(int requestedHeight) {
		return clampViewportHeight(
				currentDisplayMode(), isFixedGameViewportState(ClientState.gameState), requestedHeight);
	}

	private static int currentDisplayMode() {
		// Any failure reading the mode counts as mode 0, which has no minimum, so sizes go
		// unclamped.
		try {
			return CameraState.getDisplayMode();
		} catch (Throwable ignored) {
			return 0;
		}
	}

	static void applyRequestedDisplayMode(int displayMode) {
		// Modes 2 and above request scaled display; 0 and 1 clear the request.
		DisplayModeFlags.scaledDisplayRequested = displayMode >= 2;
	}

	static void applyRequestedContainerSize(int width, int height) {
		int clampedWidth = clampCurrentViewportWidth(width);
		int clampedHeight = clampCurrentViewportHeight(height);
		ContainerSizeState.containerWidth = clampedWidth;
		ContainerSizeState.containerHeight = clampedHeight;
		ViewportOffsets.stageFlags = 0;
		ViewportOffsets.offsetY = 0;
	}

	static void applyBaseViewportSize(int baseWidth, int baseHeight) {
		// In modes 1 and 2 the base size comes from StretchPresentation and the arguments are
		// ignored.
		if (CameraState.getDisplayMode() == 1
				|| CameraState.getDisplayMode() == 2) {
			LogicalViewport.defaultWidth = StretchPresentation.logicalWidth();
			LogicalViewportSize.initialCapacity = StretchPresentation.logicalHeight();
		} else {
			LogicalViewport.defaultWidth = baseWidth;
			LogicalViewportSize.initialCapacity = baseHeight;
		}
	}

	static void requestGameThreadResize(int requestedW, int requestedH, String reason) {
		int clampedRequestedW = clampCurrentViewportWidth(requestedW);
		int clampedRequestedH = clampCurrentViewportHeight(requestedH);
		// The check uses the clamped size, so two requests that clamp to the same size rebuild the
		// minimap only once; the -1 starting values make the first call always rebuild.
		boolean minimapNeedsResize = shouldRequestMinimapForGameThreadResize(
				lastMinimapResizeWidth,
				lastMinimapResizeHeight,
				clampedRequestedW,
				clampedRequestedH);
		// This clamps again internally, which leaves already clamped values unchanged.
		applyRequestedContainerSize(clampedRequestedW, clampedRequestedH);
		ResizeRequestState.resizePending = true;
		if (minimapNeedsResize) {
			lastMinimapResizeWidth = clampedRequestedW;
			lastMinimapResizeHeight = clampedRequestedH;
			MinimapRefreshController.requestRebuild("viewport resize: " + reason);
		}
		requestFrameRefresh();
		ResizeDiagnostics.log(
				"ClientViewportManager.requestGameThreadResize",
				"target=" + ContainerSizeState.containerWidth + "x"
						+ ContainerSizeState.containerHeight + " reason=" + reason);
	}

	static boolean shouldRequestMinimapForGameThreadResize(
			int lastResizeWidth,
			int lastResizeHeight,
			int targetWidth,
			int targetHeight) {
		return lastResizeWidth != targetWidth || lastResizeHeight != targetHeight;
	}

	static void requestFrameRefresh() {
		GraphicsTransitionGate.requestFrameRefresh();
	}

	static void requestFullRedraw() {
		GraphicsTransitionGate.requestFullRedraw();
	}

	static void requestRendererSwitchRefresh() {
		GraphicsTransitionGate.requestRendererSwitchRefresh();
	}

	static void requestGraphicsSettingsRefresh() {
		GraphicsTransitionGate.requestGraphicsSettingsRefresh();
	}

	static void requestLoadingRefresh() {
		GraphicsTransitionGate.requestLoadingRefresh();
	}
}
