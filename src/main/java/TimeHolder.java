final class TimeHolder {
	/** Time of loading stage 1's first memory sample, 0 before it. */
	static long firstSample;
}
