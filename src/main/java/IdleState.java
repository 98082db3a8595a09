final class IdleState {
	static int idleTimeout;
}
