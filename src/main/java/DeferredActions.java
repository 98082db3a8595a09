/** The queue of deferred actions, run after ActionRegistry's (ActionQueues.runPending). */
final class DeferredActions {
	static BufferPool actionQueue = new BufferPool();
}
