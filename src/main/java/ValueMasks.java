final class ValueMasks {
	/** value with the bits at and above limit (a power of two) cleared. */
	static final int apply(int value, int limit) {
		// Example: value 300 with limit 256 gives 44.
		return value & (limit - 1);
	}
}
