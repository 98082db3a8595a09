/** Decides game state changes; layerCount is the number of layer types in use. */
final class GameStateChanger {
	static int layerCount;

	/**
	 * Logs in again in place (the state stays as it is): a new connection to the login server
	 * within timeout ms, then the login request with the names held (guest: empty ones).
	 */
	static final void refresh(int timeout, boolean guest) {
		// Resets step and stage before connecting so the login sequence starts from the beginning.
		LoginState.step = 0;
		LoginState.stage = 0;
		ConnectionManager.connect(timeout, ServerConfig.loginServer.port, ServerConfig.loginServer.host);
		// A guest login sends empty names instead of the stored ones.
		if (guest)
			LoginRequest.send(-1, "", "", false);
		else
			LoginRequest.send(-1, ViewState.loginUsername, PasswordHolder.loginPassword, false);
	}
}
