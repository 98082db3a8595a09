/** Splits a definition id into its archive group: the bits above the low byte. */
final class ArchiveKeyMath {
	static final int upperByteOf(int check, int key) {
		// The unsigned shift keeps the result non-negative. For example 0x1234 gives group 0x12.
		return key >>> 8;
	}
}
