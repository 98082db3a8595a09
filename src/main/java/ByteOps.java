final class ByteOps {
	/** Bitwise exclusive or, as used to undo the file-request connection's key. */
	static final int xor(int value, int key) {
		// Applying the same key twice gives back value, so one call undoes the other.
		return value ^ key;
	}
}
