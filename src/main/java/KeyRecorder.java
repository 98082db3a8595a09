/**
 * Holds a shared key count, which KeyStream.clearKeys resets to zero alongside the event count.
 */
final class KeyRecorder {
	static int keyCount;
}
