/**
 * Integer helpers of the texture code.
 */
final class IntMath {
	private IntMath() {
	}

	static final boolean isPowerOfTwo(int value, byte check) {
		// value & value - 1 clears the lowest set bit: 8 & 7 = 0, but 12 & 11 = 8.
		return value > 0 && (value & value - 1) == 0;
	}

	/** The smallest power of two at least value (1 for value <= 1). */
	static final int nextPowerOfTwo(byte check, int value) {
		return OpcodeTable47.dimension(check, value);
	}
}
