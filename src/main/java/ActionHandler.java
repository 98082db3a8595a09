/**
 * Abstract base for objects whose readiness is decided by abstract hooks, plus static helpers over
 * the pending-request queue. canAct counts each call that passes its byte check and succeeds when
 * any one of isReady, checkAction or isBlocked returns true. hasPendingRequest walks
 * ActionQueues.pending with that list's cursor. It reports a match when a request's type passes
 * ActiveRequest.isActive and its key equals the given key.
 */
abstract class ActionHandler {
	static int actionCount;
	static int typeCheckCalls;
	static int pendingCheckCalls;

	abstract boolean checkAction(int guard);

	public ActionHandler() {
	}

	static final boolean hasPendingRequest(int key, int guard) {
		pendingCheckCalls++;

		// cursorFirst starts the walk and cursorNext advances it, so this loop must not be nested
		// inside another walk of the same list.
		for (PendingRequest request = (PendingRequest) ActionQueues.pending.cursorFirst((byte) 99); request != null; request = (PendingRequest) ActionQueues.pending.cursorNext(-20740)) {
			if (ActiveRequest.isActive(request.type, false) && request.key == key) {
				return true;
			}
		}

		if (guard != -5) {
			return true;
		} else {
			return false;
		}
	}

	static final boolean isRangedType(byte guard, int type) {
		typeCheckCalls++;
		int quotient = 25 / ((guard - -8) / 61);
		// Only types 3 through 6 inclusive qualify; for example 5 gives true and 7 gives false.
		return type == 3 || type == 4 || type == 5 || type == 6;
	}

	abstract void setState(int guard);

	abstract void clearState(int guard);

	abstract int getState(byte guard);

	abstract int getPriority(byte guard);

	abstract boolean isReady(int guard);

	abstract ActionEntity getEntity(int guard);

	abstract boolean isBlocked(int guard);

	final boolean canAct(byte guard) {
		if (guard <= 76) {
			return false;
		} else {
			actionCount++;
			// The hooks short-circuit in this order, so checkAction runs only when isReady is
			// false, and isBlocked only when both are false.
			if (!this.isReady(-7) && !this.checkAction(-73) && !this.isBlocked(-74)) {
				return false;
			} else {
				return true;
			}
		}
	}
}
