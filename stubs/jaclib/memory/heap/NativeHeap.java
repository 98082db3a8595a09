// Stand-in for jaclib's native heap: hands out buffers against a byte budget; the memory is Java arrays.
package jaclib.memory.heap;

public final class NativeHeap {
	private final int capacity;
	int used;
	private boolean released;

	public NativeHeap(int capacity) {
		this.capacity = capacity;
	}

	/** Allocates a buffer of size bytes from this heap (zeroed either way here). */
	public NativeHeapBuffer a(int size, boolean clear) {
		if (released)
			throw new IllegalStateException();
		if (used + size > capacity)
			throw new OutOfMemoryError();
		used += size;
		return new NativeHeapBuffer(this, size);
	}

	/** Releases the heap. */
	public void b() {
		released = true;
		used = 0;
	}
}
