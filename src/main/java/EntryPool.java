/**
 * Shared BufferPool named a free list, created empty when the class loads.
 */
final class EntryPool {
	static BufferPool freeList = new BufferPool();
}
