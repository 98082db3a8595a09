final class LobbyTransition {
	// Entering the lobby (state 3) restarts the login steps; a changed status is taken over.
	static final void enter(int check, boolean statusChanged) {
		LoginState.step = 0;
		LoginState.stage = 0;
		if (statusChanged) {
			// Without a change, the current status is kept.
			ConnectionInfo.status = InputStreamSource.expectedState;
		}
	}
}
