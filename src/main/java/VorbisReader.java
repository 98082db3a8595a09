/**
 * Bit reader over the current Vorbis packet: bits are taken from the low end of each byte first,
 * as the Vorbis bit packing puts them.
 */
final class VorbisReader {
	private static byte[] data;
	private static int bytePosition;
	private static int bitPosition;

	static final void setData(byte[] packet, int offset) {
		data = packet;
		bytePosition = offset;
		bitPosition = 0;
	}

	static final int readBit() {
		// The lowest unread bit of the byte is taken. After bit 7 the reader moves to the next
		// byte.
		int bit = data[bytePosition] >> bitPosition & 1;
		if (++bitPosition > 7) {
			bitPosition = 0;
			bytePosition++;
		}
		return bit;
	}

	// Up to 32 bits, least significant first.
	static final int readBits(int count) {
		int value = 0;
		for (int shift = 0; shift < count; shift++) {
			// The first bit read lands in bit 0. For example, bits 1, 0, 1 give 5. A count of 0
			// returns 0.
			value |= readBit() << shift;
		}
		return value;
	}
}
