final class InterfaceStateHolder {
	/** The root interface group the server opened; -1 while none is open. */
	static int openRootInterface = -1;

	/**
	 * Opens root as the root interface (the server's packet, SceneTileRenderer.incomingPacket).
	 * Opening the world map pane saves the game's renderer and switches to the software one (0, the
	 * saved id ClientWorldMapBootstrap consumes without a switch) and picks the map area; leaving it
	 * restores the saved renderer. The new root is laid out at the viewport size and the whole
	 * frame is redrawn.
	 */
	static void openRoot(int root) {
		int previous = openRootInterface;
		openRootInterface = root;
		// Only on entering the pane. Reopening it while it is open keeps the renderer id saved the
		// first time.
		if (root == ClientWorldMapBootstrap.WORLD_MAP_PANE && previous != ClientWorldMapBootstrap.WORLD_MAP_PANE) {
			RendererState.savedRendererId = ActiveToolkit.toolkitId;
			// Already software: no switch, but the id is still saved.
			if (ActiveToolkit.toolkitId != 0)
				ResourceReference.switchRenderer(0, (byte) 93);
			ClientWorldMapBootstrap.prepareForNativeWorldMapRender();
		}
		// Runs on every root change, after any renderer switch above.
		ClientWorldMapBootstrap.afterRootPaneChange(previous, root);
		// Layout and the full-frame redraw happen on every open, even when the root is unchanged.
		GameClientRefresher.refresh(true, true);
		RefreshState.frameRefreshRequested = true;
	}

	/** Each game tick: the recovery passes after the world map closed, then the right-click menu. */
	static void tick() {
		ClientWorldMapBootstrap.applyPendingCloseRecovery();
		MenuInput.tick();
	}
}
