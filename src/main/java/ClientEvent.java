/**
 * A queued interface/varp change from the server, applied in the game tick. requestFile packs the
 * event type (bits 32-39) and the target id (low 32 bits), as uid does in CachedTileDecoration's
 * table; its top bit marks a delayed event whose time (uid) has come.
 */
final class ClientEvent extends CacheableNode {
	int arg1;
	int arg2;
	int arg3;
	String text;

	final int getType(boolean unused) {
		// For example type 5 with target 1234 gives requestFile 0x5000004D2; this returns 5 and
		// getTarget returns 1234.
		return (int) (requestFile >>> 32) & 0xff;
	}

	final int getTarget(byte unused) {
		return (int) requestFile;
	}

	/** When a delayed event is due, in synced-clock milliseconds. */
	final long getRequestTime(int unused) {
		return uid;
	}

	ClientEvent(int type, int target) {
		// uid starts equal to requestFile.
		uid = requestFile = (long) type << 32 | target;
	}

	/** Queues the event for the next game tick (once; a queued event stays in place). */
	final void queue(int unused) {
		// previous is non-null while the event is linked, so a second call does not add it twice.
		if (previous == null)
			Occluder.pendingQueue.addLast(-82, this);
	}

	final void queueValue(int value) {
		// If the event is already queued, only the value changes.
		arg1 = value;
		queue(10);
	}
}
