final class ReconnectTransition {
	// Entering the reconnect state (7) restarts the login steps; a changed status is taken over.
	static final void enter(boolean statusChanged, byte check) {
		// Both counters restart at 0, so the login runs from its first step.
		LoginState.step = 0;
		LoginState.stage = 0;
		if (statusChanged) {
			ConnectionInfo.status = ClearState.clearCount;
		}
	}
}
