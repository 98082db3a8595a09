final class ClientState {
	static boolean isReady;
	static long timestamp = 0L;
	/** The client state machine's state (Npc.setGameState); 10 is logged in. */
	static int gameState;
	static int defaultLevel;
	static int zeroLevel = 0;
	public ClientState() {
		/* empty */
	}

	static {
		// Set in the static initialiser, so it is 2 before any instance exists.
		defaultLevel = 2;
	}
}
