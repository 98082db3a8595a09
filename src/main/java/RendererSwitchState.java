final class RendererSwitchState {
	static boolean rendererSwitchPending;

	/**
	 * Finishes a renderer switch on the game thread: ResourceReference.switchRenderer leaves the
	 * login screen, the lobby and the game in their reload states 4, 8 and 11; they go back to 3, 7
	 * and 10, the game with its scene marked to be built again for the new toolkit.
	 */
	static void finishSwitch() {
		int state = ClientState.gameState;
		// Any state other than the three reload states is left alone, so a call with no switch in
		// progress does nothing.
		if (state != 4 && state != 8 && state != 11)
			return;
		if (state == 11)
			RegionLoader.refresh(0);
		// Each reload state is one above its normal state: 4 becomes 3, 8 becomes 7 and 11 becomes
		// 10.
		Npc.setGameState(-22149, state - 1);
	}
}
