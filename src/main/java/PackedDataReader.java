final class PackedDataReader {
	/** The bytes start..end-1 of data packed big-endian into one value (the low 32 bits kept). */
	static int readValue(int start, byte[] data, int end, byte guard) {
		int value = 0;
		// Example: bytes 0x01 0x02 0x03 give 0x010203. The & 0xff stops a negative byte from
		// filling the high bits. With more than four bytes the first ones are shifted out, and
		// with start >= end the result is 0.
		for (int i = start; i < end; i++)
			value = value << 8 | data[i] & 0xff;
		return value;
	}
}
