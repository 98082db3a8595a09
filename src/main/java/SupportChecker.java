/** Whether a texture size can be used as it is: a power of two. */
final class SupportChecker {
	static final boolean isSupported(int size, byte unused) {
		// size & size - 1 clears the lowest set bit, leaving 0 only for a single bit: 64 & 63 = 0,
		// but 96 & 95 = 64. size > 0 rules out 0 and Integer.MIN_VALUE.
		return size > 0 && (size & size - 1) == 0;
	}
}
