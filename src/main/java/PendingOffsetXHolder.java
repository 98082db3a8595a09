/**
 * Holds one shared static int value, zero when the class loads.
 */
final class PendingOffsetXHolder {
	static int pendingOffsetX;
}
