/**
 * Holds one shared static int value, zero when the class loads.
 */
final class PendingState {
	static int pendingOpcode;
}
