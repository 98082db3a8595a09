/** The queued sound effect events (EventQueue.count of them are used). */
final class EventQueueStore {
	/**
	 * Fixed at 50 slots; after processFrame every slot from EventQueue.count on is null.
	 */
	static ClearKeyEvents[] events = new ClearKeyEvents[50];
}
