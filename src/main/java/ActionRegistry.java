/** The queue of actions run every cycle (ActionQueues.runPending). */
final class ActionRegistry {
	static BufferPool actionQueue = new BufferPool();
}
