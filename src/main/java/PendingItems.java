/**
 * Holds one shared static int counter, zero when the class loads.
 */
final class PendingItems {
	static int count;
}
