final class DelayHistory {
	/** Frame delay samples (32). */
	static long[] samples = new long[32];
}
