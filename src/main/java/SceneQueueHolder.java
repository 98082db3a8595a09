/**
 * Holds one shared BufferPool, queue, created once when the class loads.
 */
final class SceneQueueHolder {
	static BufferPool queue = new BufferPool();
}
