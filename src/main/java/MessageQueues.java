/**
 * Holds one shared MessageQueue, made at class load; insert appends and clear empties it.
 */
final class MessageQueues {
	static MessageQueue pending = new MessageQueue();
}
