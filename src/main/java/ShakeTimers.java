final class ShakeTimers {
	/** Ticks since each of the five camera shakes started. */
	static int[] cycles = new int[5];
}
