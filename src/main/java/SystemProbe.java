final class SystemProbe {
	/**
	 * A speed tier for the graphics auto-detect: milliseconds for a fixed amount of arithmetic, so
	 * lower is faster (100 or less counts as fast, above 1000 as slow).
	 */
	static int getMemoryTier(int guard) {
		long start = System.nanoTime();
		int[] work = new int[65536];
		int sum = 0;
		// 200 passes over 65536 ints, about 13 million updates.
		for (int pass = 0; pass < 200; pass++)
			for (int i = 0; i < work.length; i++) {
				work[i] = work[i] * 31 + i + pass;
				sum += work[i];
			}
		// Reading sum keeps the loop's result in use, so the loop is not dead code the JIT may
		// drop.
		if (sum == 42)
			work = null;
		// Nanoseconds to whole milliseconds, truncated. The count includes the 256 KB array
		// allocation.
		return (int) ((System.nanoTime() - start) / 1000000L);
	}
}
