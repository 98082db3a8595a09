/**
 * Holds one shared static int value, zero when the class loads.
 */
final class PendingOffsetYHolder {
	static int pendingOffsetYB;
}
