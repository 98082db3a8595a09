final class InterfaceStateHolder {
	/** The world map pane (ClientWorldMapBootstrap's): a root of its own, drawn with the software renderer. */
	static final int WORLD_MAP_PANE = 755;
	/** The root interface group the server opened; -1 while none is open. */
	static int openRootInterface = -1;

	/**
	 * Opens root as the root interface (the server's packet, SceneTileRenderer.incomingPacket).
	 * Opening the world map pane saves the game's renderer and switches to the software one (the
	 * renderer ClientWorldMapBootstrap does not switch back from) and picks the map area; leaving
	 * it restores the saved renderer. The new root is laid out at the viewport size and the whole
	 * frame is redrawn.
	 */
	static void openRoot(int root) {
		int previous = openRootInterface;
		openRootInterface = root;
		if (root == WORLD_MAP_PANE && previous != WORLD_MAP_PANE) {
			RendererState.savedRendererId = ActiveToolkit.toolkitId;
			if (ActiveToolkit.toolkitId != 0)
				ResourceReference.switchRenderer(0, (byte) 93);
			ClientWorldMapBootstrap.prepareForNativeWorldMapRender();
		}
		ClientWorldMapBootstrap.afterRootPaneChange(previous, root);
		GameClientRefresher.refresh(true, true);
		RefreshState.frameRefreshRequested = true;
	}

	/** Each game tick: the recovery passes after the world map closed, then the right-click menu. */
	static void tick() {
		ClientWorldMapBootstrap.applyPendingCloseRecovery();
		MenuInput.tick();
	}
}
