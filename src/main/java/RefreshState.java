/** Set when a full frame redraw was asked for; the game thread clears it. */
final class RefreshState {
	/**
	 * Volatile, so a set from another thread is seen by the game thread.
	 */
	static volatile boolean frameRefreshRequested;
}
