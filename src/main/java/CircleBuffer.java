final class CircleBuffer {
	// Makes ScanlineBuffer.edges hold at least size entries.
	static final void ensureCapacity(int size, int check) {
		// Only grows. A smaller request keeps the larger array and its old contents.
		if (ScanlineBuffer.edges == null || ScanlineBuffer.edges.length < size) {
			ScanlineBuffer.edges = new int[size];
		}
	}
}
