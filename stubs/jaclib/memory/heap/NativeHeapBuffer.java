// Stand-in for jaclib's native heap buffer: a block of real bytes charged to its NativeHeap.
package jaclib.memory.heap;

import jaclib.memory.Buffer;

public final class NativeHeapBuffer extends Buffer {
	private NativeHeap heap;

	NativeHeapBuffer(NativeHeap heap, int size) {
		super(size);
		this.heap = heap;
	}

	/** Returns the block to its heap. */
	public void b() {
		if (heap != null) {
			heap.used -= d;
			heap = null;
		}
	}
}
