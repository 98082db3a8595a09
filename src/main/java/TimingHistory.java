final class TimingHistory {
	/** Frame time samples (32). */
	static long[] samples = new long[32];
}
