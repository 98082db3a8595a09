/**
 * Holds one static int, unusedCounter, shared client-wide; it starts at zero.
 */
final class DebugCounter {
	static int unusedCounter;
}
