// Stand-in for the game server's packet and container writing (the server is not part of this project).
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.CRC32;
import java.util.zip.GZIPOutputStream;

/** A growable big-endian byte writer with bit access, and the client's container format. */
final class Buf {
	static final Charset CHARSET = Charset.forName("windows-1252");
	byte[] data;
	int position;
	private int bitPosition;

	Buf(int size) {
		data = new byte[size];
	}

	private void ensure(int more) {
		if (position + more > data.length)
			data = java.util.Arrays.copyOf(data, Math.max(data.length * 2, position + more));
	}

	Buf writeByte(int value) {
		ensure(1);
		data[position++] = (byte) value;
		return this;
	}

	Buf writeShort(int value) {
		return writeByte(value >> 8).writeByte(value);
	}

	Buf writeInt(int value) {
		return writeShort(value >> 16).writeShort(value);
	}

	Buf writeBytes(byte[] bytes, int offset, int length) {
		ensure(length);
		System.arraycopy(bytes, offset, data, position, length);
		position += length;
		return this;
	}

	/** A string the client reads with readString: its bytes and a 0 terminator. */
	Buf writeString(String text) {
		byte[] bytes = text.getBytes(CHARSET);
		return writeBytes(bytes, 0, bytes.length).writeByte(0);
	}

	void startBits() {
		bitPosition = position * 8;
	}

	/** Writes the low count bits of value, highest first, as the client's readBits reads them. */
	void writeBits(int count, int value) {
		for (int bit = count - 1; bit >= 0; bit--, bitPosition++) {
			ensure(bitPosition / 8 + 1 - position);
			int index = bitPosition >> 3;
			if (index >= position)
				data[position++] = 0;
			if ((value >> bit & 1) != 0)
				data[index] |= 0x80 >> (bitPosition & 7);
		}
	}

	byte[] toArray() {
		return java.util.Arrays.copyOf(data, position);
	}

	static int readInt(byte[] bytes, int offset) {
		return (bytes[offset] & 0xff) << 24 | (bytes[offset + 1] & 0xff) << 16 | (bytes[offset + 2] & 0xff) << 8 | bytes[offset + 3] & 0xff;
	}

	static int crc(byte[] bytes, int length) {
		CRC32 crc = new CRC32();
		crc.update(bytes, 0, length);
		return (int) crc.getValue();
	}

	/** Packs data into a container: compression (0 none, 2 gzip), length, [unpacked length], data. */
	static byte[] container(byte[] data, boolean gzip) {
		Buf out = new Buf(data.length + 9);
		if (!gzip)
			return out.writeByte(0).writeInt(data.length).writeBytes(data, 0, data.length).toArray();
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		try (GZIPOutputStream zip = new GZIPOutputStream(packed)) {
			zip.write(data);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		byte[] bytes = packed.toByteArray();
		return out.writeByte(2).writeInt(bytes.length).writeInt(data.length).writeBytes(bytes, 0, bytes.length).toArray();
	}

	/** Length of the container at the start of bytes (without a version trailer after it). */
	static int containerLength(byte[] bytes) {
		return 5 + readInt(bytes, 1) + (bytes[0] == 0 ? 0 : 4);
	}
}
