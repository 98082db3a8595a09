/**
 * A queued interface/varp change from the server, applied in the game tick. requestFile packs the
 * event type (bits 32-39) and the target id (low 32 bits); its top bit marks a delayed event whose
 * time (uid) has come.
 */
final class ClientEvent extends CacheableNode {
	/** Events not yet applied, keyed by requestFile, so a second change reuses the queued event. */
	private static final RequestQueue EVENTS = new RequestQueue(64);
	int arg1;
	int arg2;
	int arg3;
	String text;

	final int getType(boolean unused) {
		return (int) (requestFile >>> 32) & 0xff;
	}

	final int getTarget(byte unused) {
		return (int) requestFile;
	}

	/** When a delayed event is due, in synced-clock milliseconds. */
	final long getRequestTime(int unused) {
		return uid;
	}

	/** The queued event of this type for target, or a new one. */
	static ClientEvent getCachedEntry(int unused, int target, int type) {
		long key = (long) type << 32 | target & 0xffffffffL;
		ClientEvent event = (ClientEvent) EVENTS.findNode((byte) 26, key);
		if (event == null) {
			event = new ClientEvent();
			EVENTS.insertNode(0, key, event);
		}
		return event;
	}

	/** Queues the event for the next game tick (once; a queued event stays in place). */
	final void queue(int unused) {
		if (previous == null && next == null)
			EVENTS.insertNode(0, requestFile, this);
		if (!isLinked(64))
			LocationRecord.pendingQueue.addLast(this, 31316);
	}

	final void queueValue(int value) {
		arg1 = value;
		queue(10);
	}
}
