import java.nio.charset.Charset;
import java.util.zip.CRC32;

/**
 * A byte array with a read/write position. Multi-byte values are big-endian unless the name says
 * otherwise (LE). The "128" variants add or subtract 128, the "C" variants negate. Int arguments
 * named check are call-site guards and are ignored.
 */
class StreamBuffer {
	/**
	 * Shared with TextReader. Characters this charset cannot map are written as '?'.
	 */
	static final Charset CHARSET = Charset.forName("windows-1252");
	byte[] buffer;
	int position;

	StreamBuffer(int size) {
		this.buffer = new byte[size];
		this.position = 0;
	}

	StreamBuffer(byte[] data) {
		this.buffer = data;
		this.position = 0;
	}

	final int readUnsignedByte() {
		return this.buffer[this.position++] & 0xff;
	}

	final byte readByte(boolean check) {
		return this.buffer[this.position++];
	}

	/**
	 * Stored byte minus 128, wrapped to 0..255: 133 reads as 5, and 5 reads as 133.
	 */
	final int readUnsigned128Byte(byte check) {
		return (this.buffer[this.position++] - 128) & 0xff;
	}

	/**
	 * Negated and wrapped to 0..255: 1 reads as 255, 255 reads as 1, and 0 stays 0.
	 */
	final int readUnsignedByteC(int check) {
		return -this.buffer[this.position++] & 0xff;
	}

	/**
	 * Wraps through the cast: stored 0 gives -128, and stored 200 gives 72.
	 */
	final byte readByteA(int check) {
		return (byte) (this.buffer[this.position++] - 128);
	}

	/**
	 * Stored -128 negates to 128, which the cast wraps back to -128.
	 */
	final byte readByteC(byte check) {
		return (byte) -this.buffer[this.position++];
	}

	final int readUnsignedShort() {
		// Position moves before the reads, so a read past the end still leaves it advanced by 2.
		this.position += 2;
		return ((this.buffer[this.position - 2] & 0xff) << 8) + (this.buffer[this.position - 1] & 0xff);
	}

	/** An unsigned short naming a definition; 65535 stands for none and reads as -1. */
	final int readId() {
		int id = readUnsignedShort();
		return id == 65535 ? -1 : id;
	}

	/**
	 * 65535 reads as -1, and 32768 reads as -32768.
	 */
	final int readShort(int check) {
		int value = readUnsignedShort();
		return value > 32767 ? value - 65536 : value;
	}

	/**
	 * Low byte first: bytes 0x34 0x12 give 0x1234.
	 */
	final int readUnsignedLEShort(int check) {
		this.position += 2;
		return ((this.buffer[this.position - 1] & 0xff) << 8) + (this.buffer[this.position - 2] & 0xff);
	}

	/**
	 * First byte as is, second byte minus 128: bytes 0x01 0x85 give 0x0105 = 261.
	 */
	final int readUnsignedShort128(boolean check) {
		this.position += 2;
		return ((this.buffer[this.position - 2] & 0xff) << 8) + ((this.buffer[this.position - 1] - 128) & 0xff);
	}

	/**
	 * Low byte (minus 128) comes first: bytes 0x85 0x01 give 261.
	 */
	final int readUnsignedShortLE128(byte check) {
		this.position += 2;
		return ((this.buffer[this.position - 1] & 0xff) << 8) + ((this.buffer[this.position - 2] - 128) & 0xff);
	}

	/** Three bytes, unsigned. */
	final int readMedium(int check) {
		this.position += 3;
		return ((this.buffer[this.position - 3] & 0xff) << 16) + ((this.buffer[this.position - 2] & 0xff) << 8) + (this.buffer[this.position - 1] & 0xff);
	}

	/**
	 * The top byte shifted by 24 reaches the sign bit, so stored values from 0x80000000 up come
	 * back negative. + acts as | because the parts share no bits.
	 */
	final int readInt() {
		this.position += 4;
		return ((this.buffer[this.position - 4] & 0xff) << 24) + ((this.buffer[this.position - 3] & 0xff) << 16) + ((this.buffer[this.position - 2] & 0xff) << 8) + (this.buffer[this.position - 1] & 0xff);
	}

	/** An int whose two shorts come low half first. */
	final int readInt1(int check) {
		// Bytes 00 01 00 02 give low 1 and high 2, so 0x00020001 = 131073.
		int low = readUnsignedShort();
		return (readUnsignedShort() << 16) + low;
	}

	final long readLong(int check) {
		// The masks stop a negative half from sign-extending over the high 32 bits.
		long high = readInt() & 0xffffffffL;
		long low = readInt() & 0xffffffffL;
		return (high << 32) + low;
	}

	/** One byte for 0..127, else two bytes minus 32768. */
	final int readSmart(int check) {
		// Peeks without moving; the chosen read then consumes. The two-byte form covers 0..32767:
		// bytes 0x80 0x05 give 5.
		int peek = this.buffer[this.position] & 0xff;
		return peek < 128 ? readUnsignedByte() : readUnsignedShort() - 32768;
	}

	/** An unsigned short for 0..32767, else an int with the top bit cleared. */
	final int readSmartInt(int check) {
		// A negative first byte has its top bit set: bytes 80 00 01 00 give 256. A first byte
		// below 0x80 takes two bytes (0..32767).
		return this.buffer[this.position] < 0 ? readInt() & 0x7fffffff : readUnsignedShort();
	}

	/** A big-endian value of size bytes (0 to 4); 0 bytes give 0. */
	final int readValue(byte check, int size) {
		int value = 0;
		// Each byte shifts the earlier ones up: size 3 over 01 02 03 gives 0x010203. Sizes over 4
		// push the first bytes out.
		for (int i = 0; i < size; i++) {
			value = (value << 8) | readUnsignedByte();
		}
		return value;
	}

	/** Seven bits per byte, high bit set on every byte but the last. */
	final int readVarInt(int check) {
		int value = 0;
		int b;
		do {
			// Bytes 0x81 0x00 give (1 << 7) | 0 = 128. A byte below 0x80 ends the value.
			b = readUnsignedByte();
			value = (value << 7) | (b & 0x7f);
		} while ((b & 0x80) != 0);
		return value;
	}

	/** A zero-terminated string. */
	final String readString() {
		int start = this.position;
		// Without a zero byte this runs off the array end with ArrayIndexOutOfBoundsException.
		// Otherwise position ends just past the zero.
		while (this.buffer[this.position++] != 0) {
		}
		// The length leaves out the terminator.
		return new String(this.buffer, start, this.position - start - 1, CHARSET);
	}

	final String readString(int check) {
		return readString();
	}

	/** A string preceded by a zero version byte. */
	final String readGJString(byte check) {
		// The leading byte is skipped whatever its value.
		this.position++;
		return readString();
	}

	final void read(int check, int offset, int length, byte[] dest) {
		for (int index = offset; index < offset + length; index++) {
			// Fills dest[offset, offset + length) and moves position by length.
			dest[index] = this.buffer[this.position++];
		}
	}

	final void readBytes128(byte[] dest, int offset, int length) {
		for (int index = offset; index < offset + length; index++) {
			dest[index] = (byte) (this.buffer[this.position++] - 128);
		}
	}

	/** Checks the CRC-32 of the bytes before the position against the int stored there. */
	final boolean checkCrc(int check) {
		CRC32 crc = new CRC32();
		// Covers buffer[0, position), so the stored CRC must sit right after the checked bytes.
		// The int read moves position 4 further.
		crc.update(this.buffer, 0, this.position);
		// getValue holds an unsigned 32-bit value in a long. The cast keeps its low 32 bits to
		// match readInt.
		return readInt() == (int) crc.getValue();
	}

	final void writeByte(int value) {
		this.buffer[this.position++] = (byte) value;
	}

	final void writeShort(int value) {
		// Only the low 16 bits are written.
		this.buffer[this.position++] = (byte) (value >> 8);
		this.buffer[this.position++] = (byte) value;
	}

	/** A short, low byte first. */
	final void writeLEShort(int value, int check) {
		this.buffer[this.position++] = (byte) value;
		this.buffer[this.position++] = (byte) (value >> 8);
	}

	/** A short, high byte first, the low byte plus 128. */
	final void writeShortA(int check, int value) {
		this.buffer[this.position++] = (byte) (value >> 8);
		// 0x1234 is written as 0x12 0xB4.
		this.buffer[this.position++] = (byte) (value + 128);
	}

	/** A short, low byte (plus 128) first. */
	final void writeLEShortA(int value, int check) {
		this.buffer[this.position++] = (byte) (value + 128);
		this.buffer[this.position++] = (byte) (value >> 8);
	}

	/** 128 minus the value, as one byte. */
	final void writeByteS(byte check, int value) {
		// 1 is written as 127, and 200 as 0xB8.
		this.buffer[this.position++] = (byte) (128 - value);
	}

	/** An int whose two shorts come low half first (read back by readInt1). */
	final void writeInt1(byte check, int value) {
		// Low half first, each half high byte first: 0x00020001 becomes 00 01 00 02.
		writeShort(value);
		writeShort(value >> 16);
	}

	/** An int, low byte first. */
	final void writeLEInt(int check, int value) {
		this.buffer[this.position++] = (byte) value;
		this.buffer[this.position++] = (byte) (value >> 8);
		this.buffer[this.position++] = (byte) (value >> 16);
		this.buffer[this.position++] = (byte) (value >> 24);
	}

	/** A zero-terminated string. */
	final void writeString(String value) {
		// A zero character inside value would end the string early when readString reads it back.
		byte[] bytes = value.getBytes(CHARSET);
		write(bytes, 0, bytes.length);
		writeByte(0);
	}

	/** Stores length in the byte just before the last length bytes (a byte-sized packet size). */
	final void setVarByte(int check, int length) {
		// The caller must have left that byte free before writing the body. Position 10 and length
		// 5 put 5 at index 4; lengths over 255 keep only their low byte.
		this.buffer[this.position - length - 1] = (byte) length;
	}

	final void writeInt(int value) {
		this.buffer[this.position++] = (byte) (value >> 24);
		this.buffer[this.position++] = (byte) (value >> 16);
		this.buffer[this.position++] = (byte) (value >> 8);
		this.buffer[this.position++] = (byte) value;
	}

	final void write(byte[] src, int offset, int length) {
		// Position moves only after the copy, so a copy that does not fit
		// (IndexOutOfBoundsException) leaves it unchanged.
		System.arraycopy(src, offset, this.buffer, this.position, length);
		this.position += length;
	}

	final void writeTriByte(int value, int check) {
		// Only the low 24 bits are written.
		this.buffer[this.position++] = (byte) (value >> 16);
		this.buffer[this.position++] = (byte) (value >> 8);
		this.buffer[this.position++] = (byte) value;
	}

	/** Writes the low count bytes of value, high byte first. */
	final void writeValue(int value, boolean check, int count) {
		// Count 0 writes nothing. Value 0x123456 with count 2 writes 34 56.
		for (int shift = (count - 1) * 8; shift >= 0; shift -= 8) {
			this.buffer[this.position++] = (byte) (value >> shift);
		}
	}

	/** One byte for 0..127, else a short plus 32768. */
	final void writeSmart(int value, byte check) {
		// 128 becomes 0x80 0x80 (32896). Values 0..32767 read back unchanged through readSmart.
		if (value >= 0 && value < 128) {
			writeByte(value);
		} else {
			writeShort(value + 32768);
		}
	}
}
