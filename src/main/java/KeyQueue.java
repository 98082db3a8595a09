/**
 * Holds a shared key event count, which KeyStream.clearKeys resets to zero.
 */
final class KeyQueue {
	static int eventCount;
}
