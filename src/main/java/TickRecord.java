/**
 * Holds one shared static int, unusedCounter, which starts at zero.
 */
final class TickRecord {
	static int unusedCounter;
}
