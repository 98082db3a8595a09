final class ClientState {
	static long timestamp = 0L;
	static int defaultLevel;
	static int zeroLevel = 0;
	public ClientState() {
		/* empty */
	}

	static {
		defaultLevel = 2;
	}
}
