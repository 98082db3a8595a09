/** Set when a resize was handed to the game thread, which carries it out and clears it. */
final class ResizeRequestState {
	/**
	 * The field is volatile so that a set from another thread reaches the game thread without a
	 * lock.
	 */
	static volatile boolean resizePending;
}
