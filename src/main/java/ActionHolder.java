final class ActionHolder {
	static ActionQueues actionQueues;
	/** Action waiting to be queued by the tile walk, null when none. */
	static CacheableNode pendingAction;
}
