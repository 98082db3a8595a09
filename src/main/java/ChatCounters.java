/**
 * Holds one static int, messageCount, visible package-wide and starting at zero.
 */
final class ChatCounters {
	static int messageCount;
}
