/** How many sound effects EventQueueStore.events holds. */
final class EventQueue {
	static int count;
}
