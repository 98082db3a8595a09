/**
 * Holds one shared BufferPool, created when the class is first initialised.
 */
final class ToolkitRegistry {
	static BufferPool users = new BufferPool();
}
