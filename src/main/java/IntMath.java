/**
 * Integer helpers of the texture code.
 */
final class IntMath {
	private IntMath() {
	}

	static final boolean isPowerOfTwo(int value, byte check) {
		return value > 0 && (value & value - 1) == 0;
	}

	/** The smallest power of two at least value (1 for value <= 1). */
	static final int nextPowerOfTwo(byte check, int value) {
		int power = 1;
		while (power < value)
			power <<= 1;
		return power;
	}
}
