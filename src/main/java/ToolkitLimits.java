final class ToolkitLimits {
	/** Highest anti-alias level allowed for the heap size in MB: 2 from 256 MB, 1 from 128 MB, else 0. */
	static int getMaxToolkit(int heapMb, int guard) {
		// Bounds are inclusive: exactly 128 MB gives 1.
		if (heapMb >= 256)
			return 2;
		if (heapMb >= 128)
			return 1;
		return 0;
	}
}
