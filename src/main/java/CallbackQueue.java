/**
 * Keeps a synchronized static queue of callback nodes, controlled by a pending counter and a
 * disabled flag. When not disabled, submit calls the callback's H(false) at once if the counter is
 * zero or less, and otherwise queues a node. drain takes each node from the queue's first
 * position, calls H(true) on it and unlinks it, and can disable later submits.
 */
final class CallbackQueue {

	private static boolean disabled = false;
	private static BufferPool buffer = new BufferPool();
	private static int pendingCount = 0;

	static final synchronized void submit(byte b, Callback callback) {
		if (!disabled) {
			if (b != 89) {
				retain(38);
			}
			if (pendingCount <= 0) {
				callback.H(false);
			} else {
				CallbackNode sub = new CallbackNode();
				sub.callback = callback;
				buffer.addLast(sub, b + 31227);
			}
		}
	}

	static final synchronized void drain(boolean disable) {
		while (true) {
			CallbackNode sub = (CallbackNode) buffer.first(83);
			if (sub == null) {
				if (disable) {
					disabled = true;
				}
				return;
			}
			sub.callback.H(true);
			sub.unlink(30604);
		}
	}

	static final synchronized void setDisabled(boolean disabled, int i) {
		CallbackQueue.disabled = disabled;
		if (i < 34) {
			release(18);
		}
	}

	static final synchronized void release(int i) {
		pendingCount--;
		if (i == pendingCount) {
			drain(false);
		}
	}

	static final synchronized void retain(int i) {
		if (i < -92) {
			pendingCount++;
		}
	}
}
