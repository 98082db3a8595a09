final class BitOps {
	/** value modulo (mask + 1), for a mask of the form 2^n - 1. */
	static final int wrap(int value, int mask) {
		return value & mask;
	}
}
