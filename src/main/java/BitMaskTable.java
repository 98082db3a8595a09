final class BitMaskTable {
	/** bitMasks[n] keeps the low n bits (n from 0 to 32). */
	static final int[] bitMasks = new int[33];

	static {
		for (int bits = 0; bits < 32; bits++)
			bitMasks[bits] = (1 << bits) - 1;
		// 1 << 32 wraps to 1 in Java, so the full mask is set directly.
		bitMasks[32] = -1;
	}
}
