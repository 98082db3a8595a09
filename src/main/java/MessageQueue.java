import java.util.ArrayList;

// the queued map messages, oldest first
final class MessageQueue {
	private final ArrayList<QueuedMessage> messages = new ArrayList<QueuedMessage>();

	/**
	 * Appends at the end, keeping the oldest-first order; guard is not read.
	 */
	final void insert(int guard, QueuedMessage message) {
		messages.add(message);
	}

	final void clear(int guard) {
		messages.clear();
	}
}
