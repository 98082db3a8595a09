/** Nodes of the state-3 entries queued by GlIndexBuffer.processPendingEntries. */
final class RequestQueues {
	static BufferPool pending = new BufferPool();
}
