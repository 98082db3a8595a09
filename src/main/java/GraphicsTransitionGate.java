/*
 * Gathers the refresh requests and presentation flags used around renderer and graphics-setting
 * changes. Request methods set shared redraw flags held in other classes, reset camera dragging
 * and cached drawables, then repaint the game canvas; renderer switches also ask for a hard
 * minimap rebuild and mark a switch pending. Two private flags sit beside them:
 * presentationSuspended, which callers set and read, and immediateLoadingPresented, a one-shot
 * flag that a consume call reads and clears.
 */
import java.awt.Canvas;

/**
 * Screen and refresh guards around graphics-state changes.
 */
final class GraphicsTransitionGate {

    private static boolean presentationSuspended;
    private static boolean immediateLoadingPresented;

    private GraphicsTransitionGate() {
    }

    static boolean isPresentationSuspended() {
        return presentationSuspended;
    }

    static void setPresentationSuspended(boolean suspended) {
        presentationSuspended = suspended;
    }

    /**
     * GlToolkit or DirectXToolkit count as the primary target and SoftwareDisplayTarget as the
     * renderer target; a null context matches neither, so the result is false.
     */
    static boolean shouldSuspendLoadingPresentation(boolean lowMemoryDisplay) {
        DisplayTarget target = ComponentDrawer.renderContext;
        return shouldSuspendLoadingPresentation(
                lowMemoryDisplay,
                target instanceof GlToolkit || target instanceof DirectXToolkit,
                target instanceof SoftwareDisplayTarget);
    }

    static boolean shouldSuspendLoadingPresentation(
            boolean lowMemoryDisplay,
            boolean primaryDisplayTarget,
            boolean rendererDisplayTarget) {
        // Suspension applies only to a low-memory display.
        if (!lowMemoryDisplay) {
            return false;
        }
        return primaryDisplayTarget || rendererDisplayTarget;
    }

    static void markImmediateLoadingPresented() {
        immediateLoadingPresented = true;
    }

    /**
     * Read-and-clear, so each mark is reported once.
     */
    static boolean consumeImmediateLoadingPresented() {
        boolean value = immediateLoadingPresented;
        immediateLoadingPresented = false;
        return value;
    }

    /**
     * Stage 10 is the only value giving false.
     */
    static boolean shouldSkipNormalPresentAfterImmediateLoading(int loadingStage) {
        return loadingStage != 10;
    }

    static boolean shouldRequestInterfaceRedrawForLoadingRefresh(int loadingStage) {
        return loadingStage != 10;
    }

    static void requestFrameRefresh() {
        RefreshState.frameRefreshRequested = true;
        ClientSceneFlags.sceneRedrawRequested = true;
    }

    static void requestFullRedraw() {
        requestFrameRefresh();
        requestInterfaceRedraw();
    }

    static void requestInterfaceRedraw() {
        // Marks the first 100 slots of each array, which must hold at least 100 entries.
        for (int i = 0; i < 100; i++) {
            InterfaceRedrawFlagsAlt.drawnRects[i] = true;
            InterfaceRedrawFlagsAlt.dirtyRects[i] = true;
            InterfaceRedrawFlagsAlt.refreshedRects[i] = true;
        }
    }

    static void requestRendererSwitchRefresh() {
        requestRendererSwitchRefresh("renderer switch");
    }

    /**
     * The rebuild and pending flag are set before the shared refresh, which always requests a full
     * redraw.
     */
    static void requestRendererSwitchRefresh(String reason) {
        MinimapRefreshController.requestHardRebuild(reason);
        RendererSwitchState.rendererSwitchPending = true;
        requestGraphicsSettingsRefresh(reason);
    }

    static void requestGraphicsSettingsRefresh() {
        requestGraphicsSettingsRefresh("graphics settings");
    }

    static void requestGraphicsSettingsRefresh(String reason) {
        ClientDebugLog.transition(reason);
        requestRefresh("graphics settings refresh", true);
    }

    /**
     * Requests a full redraw except at loadingStage 10, where only a frame refresh is requested.
     */
    static void requestLoadingRefresh() {
        requestRefresh("loading refresh", shouldRequestInterfaceRedrawForLoadingRefresh(LoadingState.loadingStage));
    }

    private static void requestRefresh(String reason, boolean fullRedraw) {
        ClientDebugLog.transition(reason);
        // The rebuild check sees the fixed reason passed here, not the caller's reason, which only
        // reaches the log.
        if (MinimapRefreshController.shouldRequestRebuildForRefreshReason(reason)) {
            MinimapRefreshController.requestRebuild(reason);
        }
        client.resetMouseCameraDrag();
        DrawCacheState.cachedDrawables = null;
        if (fullRedraw) {
            requestFullRedraw();
        } else {
            requestFrameRefresh();
        }
        Canvas canvas = CanvasHolder.gameCanvas;
        // Without a canvas the repaint is skipped; the flags above are still set.
        if (canvas != null) {
            canvas.repaint();
        }
    }
}
