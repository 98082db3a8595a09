final class SecondaryFilter {
	/** Whether every bit of mask is set in value. */
	static boolean matches(int value, byte guard, int mask) {
		// The guard is not read. A mask of 0 always matches, because value & 0 is 0.
		return (value & mask) == mask;
	}
}
