/** Write position in QueueHolder.queue. */
final class QueueCounter {
	static int head;
}
