/**
 * Shared pending frame count, plus a script queue BufferPool made at class load.
 */
final class EventQueues {
	static int pendingFrameCount;
	static BufferPool scriptQueue = new BufferPool();
}
