/*
 * Picks which world map area the game's own world map renderer shows when it opens, and puts the
 * normal game view back after that map's root pane closes. While the map is open,
 * prepareForNativeWorldMapRender selects an area once per opening, using the fixed surface point
 * first and the player's position second. afterRootPaneChange sees the map pane close, clears that
 * selection flag, restores any saved renderer and arms a counter. applyPendingCloseRecovery then
 * repeats a full scene, viewport, minimap and interface refresh on later eligible ticks until the
 * counter runs out.
 */
import java.awt.Container;
import java.awt.Insets;

final class ClientWorldMapBootstrap {

	/**
	 * Root interface id that afterRootPaneChange and applyPendingCloseRecovery compare against to
	 * recognise the world map pane.
	 */
	static final int WORLD_MAP_PANE = 755;

	/**
	 * Fixed point passed to findArea so the surface area is tried before the player's own area.
	 */
	private static final int SURFACE_X = 3200;
	private static final int SURFACE_Y = 3200;

	/**
	 * Number of full recovery passes that applyPendingCloseRecovery runs after one close.
	 */
	private static final int CLOSE_RECOVERY_TICKS = 3;

	private static boolean pendingCloseRecovery;
	private static int pendingCloseRecoveryTicks;
	/**
	 * Set only once an area has actually been selected, so a failed lookup is retried on the next
	 * render call.
	 */
	private static boolean surfacePreparedForOpen;

	private ClientWorldMapBootstrap() {
	}

	static void prepareForNativeWorldMapRender() {
		// The first call after an opening tries to select an area; if both lookups return null the
		// flag stays false and the next call tries again.
		if (!surfacePreparedForOpen) {
			WorldMapArea selected = selectRuneScapeSurfaceArea();

			if (selected == null) {
				selected = selectCurrentPlayerArea();
			}

			if (selected != null) {
				selectNativeWorldMapArea(selected);
				surfacePreparedForOpen = true;
			}

			return;
		}

		// After the first selection, an area is chosen again only if something has cleared the
		// active area; a null result is ignored by selectNativeWorldMapArea.
		if (WorldMapManager.activeArea == null) {
			WorldMapArea selected = selectRuneScapeSurfaceArea();

			if (selected == null) {
				selected = selectCurrentPlayerArea();
			}

			selectNativeWorldMapArea(selected);
		}
	}

	static void afterRootPaneChange(int oldRootPane, int newRootPane) {
		// Acts only on a change away from the map pane, not on changes between other panes or on
		// the map pane reopening.
		if (oldRootPane != WORLD_MAP_PANE || newRootPane == WORLD_MAP_PANE) {
			return;
		}

		// Cleared so that the next opening selects an area again.
		surfacePreparedForOpen = false;
		ClientRenderSettings.resetGameState(64, true);
		WorldMapHashHolder.hashTable = new HashTable(8);

		restoreRendererAfterNativeWorldMap();
		requestCloseRecovery();
	}

	private static void restoreRendererAfterNativeWorldMap() {
		// A negative saved id means no renderer was saved, so there is nothing to restore.
		if (RendererState.savedRendererId < 0) {
			return;
		}

		int restoredRenderer = RendererState.savedRendererId;
		// Cleared before switching, so a second close does not switch the renderer again; a saved
		// id of 0 is cleared without any switch.
		RendererState.savedRendererId = -1;

		if (restoredRenderer == 0) {
			return;
		}

		GraphicsModeProfile.applyActiveAntialiasPolicy(PreferencesHolder.preferences, restoredRenderer);
		ResourceReference.switchRenderer(restoredRenderer, (byte) 93);
		GraphicsTransitionGate.requestRendererSwitchRefresh("world map renderer restore");
	}

	static void applyPendingCloseRecovery() {
		if (!pendingCloseRecovery) {
			return;
		}

		// Waits until a root interface other than the map is open; ticks spent waiting do not use
		// up the counter.
		if (InterfaceStateHolder.openRootInterface == -1 || InterfaceStateHolder.openRootInterface == WORLD_MAP_PANE) {
			return;
		}

		// Also waits while the client is busy or an incoming packet is being handled.
		if (ClientBusyState.busyDepth != 0 || (IncomingPacketHolder.currentIncommingOpcode != null)) {
			return;
		}

		runCloseRecoveryPass();

		// Each eligible call uses up one pass, so with a count of 3 the pass runs on three
		// eligible ticks and then the flag is cleared.
		pendingCloseRecoveryTicks--;

		if (pendingCloseRecoveryTicks <= 0) {
			pendingCloseRecovery = false;
			pendingCloseRecoveryTicks = 0;
		}
	}

	private static void runCloseRecoveryPass() {
		GameClientRefresher.refresh(true, true);
		markAllInterfaceRedraws();
		restoreNormalGameScene();
		requestGameViewportRebuild();
		MinimapRefreshController.requestRebuild("world map close");
		ClientViewportManager.requestFullRedraw();
		forceViewportSync();

		if (CanvasHolder.gameCanvas != null) {
			CanvasHolder.gameCanvas.repaint();
		}
	}

	// The full recovery pass is repeated on the next few eligible ticks after the map closes.
	private static void requestCloseRecovery() {
		pendingCloseRecovery = true;
		pendingCloseRecoveryTicks = CLOSE_RECOVERY_TICKS;

		// Asks for an immediate, lighter redraw so the first frame after closing is not left stale
		// before the first full pass runs.
		markAllInterfaceRedraws();
		MinimapRefreshController.requestRebuild("world map close");
		ClientViewportManager.requestFullRedraw();

		if (CanvasHolder.gameCanvas != null) {
			CanvasHolder.gameCanvas.repaint();
		}
	}

	private static void requestGameViewportRebuild() {
		int viewportWidth = currentViewportWidth();
		int viewportHeight = currentViewportHeight();

		// Requests a resize at the measured size when both sides are positive; otherwise it only
		// marks the rebuild as pending.
		if (viewportWidth > 0 && viewportHeight > 0) {
			ClientViewportManager.requestGameThreadResize(viewportWidth, viewportHeight, "world map close");
		} else {
			ViewportState.viewportRebuildPending = true;
		}

		// Failures during the direct rebuild are swallowed, and the pending flag is set afterwards
		// anyway so a later rebuild still happens.
		try {
			ViewportRebuilder.applyViewportRebuild(-2);
		} catch (Throwable ignored) {
		}

		ViewportState.viewportRebuildPending = true;
	}

	private static void restoreNormalGameScene() {
		GraphicsTransitionGate.setPresentationSuspended(false);

		restoreNormalSceneGraph();

		// Dropping the scene array and raising both pending flags makes the scene be built again.
		SceneStateHolder.normalSceneArray = null;
		SceneRebuildState.sceneRebuildPending = true;
		ClientSceneFlags.flagPending = true;

		try {
			// The renderer is reset only when a display target exists.
			if (DisplayTargetHolder.displayTarget != null) {
				SceneRendererReset.resetRenderer(false);
			}
		} catch (Throwable ignored) {
		}
	}

	private static void restoreNormalSceneGraph() {
		try {
			// Region arrays are selected only when both the height clip data and the standard
			// tiles are present.
			if (NoiseRenderer.heightClipDatas != null && StandardRegion.standardTiles != null) {
				SceneGridReset.selectRegionArrays(false);
			}
		} catch (Throwable ignored) {
		}
	}

	private static void forceViewportSync() {
		try {
			if (AppletHolder.applet instanceof new_GUI) {
				((new_GUI) AppletHolder.applet).forceViewportSync();
			}
		} catch (Throwable ignored) {
		}
	}

	private static void markAllInterfaceRedraws() {
		for (int i = 0; i < RedrawTracker.dirtyFlags.length; i++) {
			RedrawTracker.dirtyFlags[i] = true;
		}
	}

	private static int currentViewportWidth() {
		// Width fallback order is container size, then canvas width, then screen width, then
		// clamping. For example, an 800-wide frame with 8-pixel left and right insets gives 784.
		int width = LogicalViewport.defaultWidth;
		Container container = currentContainer();

		if (container != null) {
			width = container.getSize().width;

			if (WorldMapArea.mainFrame == container) {
				Insets insets = WorldMapArea.mainFrame.getInsets();
				width -= insets.left + insets.right;
			}
		}

		if (width <= 0 && CanvasHolder.gameCanvas != null) {
			width = CanvasHolder.gameCanvas.getWidth();
		}

		if (width <= 0) {
			width = ScreenDimensionsX.screenSizeX;
		}

		return ClientViewportManager.clampCurrentViewportWidth(width);
	}

	private static int currentViewportHeight() {
		// Same fallback chain as the width, using the top and bottom frame insets.
		int height = LogicalViewportSize.initialCapacity;
		Container container = currentContainer();

		if (container != null) {
			height = container.getSize().height;

			if (WorldMapArea.mainFrame == container) {
				Insets insets = WorldMapArea.mainFrame.getInsets();
				height -= insets.top + insets.bottom;
			}
		}

		if (height <= 0 && CanvasHolder.gameCanvas != null) {
			height = CanvasHolder.gameCanvas.getHeight();
		}

		if (height <= 0) {
			height = DisplayBounds.screenSizeY;
		}

		return ClientViewportManager.clampCurrentViewportHeight(height);
	}

	private static Container currentContainer() {
		// Container priority is the main frame, then the applet, then the client object.
		if (WorldMapArea.mainFrame != null) {
			return WorldMapArea.mainFrame;
		}

		if (AppletHolder.applet != null) {
			return AppletHolder.applet;
		}

		return ClientHolder.client;
	}

	private static void selectNativeWorldMapArea(WorldMapArea area) {
		if (area == null) {
			return;
		}

		// Cached map state is reset only when the area actually changes; the selection state is
		// reset every time.
		if (WorldMapManager.activeArea != area) {
			WorldMapManager.resetCachedMapState();
			WorldMapCacheHolder.mapCache = null;
			WorldMapManager.activeArea = area;
		}

		WorldMapState.selectionState = 0;
	}

	private static WorldMapArea selectRuneScapeSurfaceArea() {
		try {
			return WorldMapManager.findArea(SURFACE_X, SURFACE_Y);
		} catch (Throwable ignored) {
			return null;
		}
	}

	private static WorldMapArea selectCurrentPlayerArea() {
		try {
			if (GameWorld.myPlayer == null) {
				return null;
			}

			// Player world coordinates are divided by 512 and added to the map base; for example,
			// worldX 5120 with baseX 3000 gives 3010.
			return WorldMapManager.findArea(
					MapBaseX.baseX + (GameWorld.myPlayer.worldX >> 9),
					MapBaseY.baseY + (GameWorld.myPlayer.worldZ >> 9));
		} catch (Throwable ignored) {
			return null;
		}
	}
}
