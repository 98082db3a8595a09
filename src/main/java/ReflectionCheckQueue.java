/**
 * Holds one shared BufferPool, pending, which is created when the class loads.
 */
final class ReflectionCheckQueue {
	static BufferPool pending = new BufferPool();
}
