/*
 * Checks StreamBuffer's codecs by writing values, comparing the raw bytes, then reading them back
 * through a second StreamBuffer over the same array. It covers plain and mixed byte orders, the
 * +128, negated and 128-minus byte forms, smarts, var-ints, zero-terminated strings, a CRC check
 * and bit access. Position is moved by hand where a region has no reader here or a check must
 * start at a given byte.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.zip.CRC32;

import org.junit.jupiter.api.Test;

class StreamBufferTest {
	/**
	 * Each int is cast to a byte, so 128 to 255, such as 0xFF, become the negative bytes the
	 * buffer holds.
	 */
	private static byte[] bytes(int... values) {
		byte[] result = new byte[values.length];
		for (int i = 0; i < values.length; i++)
			result[i] = (byte) values[i];
		return result;
	}

	/**
	 * The bytes written so far are the backing array up to the write position.
	 */
	private static byte[] written(StreamBuffer buffer) {
		return Arrays.copyOf(buffer.buffer, buffer.position);
	}

	@Test
	void multiByteValuesKeepTheirByteOrderAndReadBack() {
		StreamBuffer out = new StreamBuffer(64);
		out.writeShort(-2);
		out.writeLEShort(0x1234, 0);
		out.writeTriByte(0xABCDEF, 0);
		// writeInt1 writes the low 16 bits first and then the high 16 bits, each half high byte
		// first, so 0x11223344 becomes 33 44 11 22.
		out.writeInt1((byte) 0, 0x11223344);
		out.writeLEInt(0, 0x01020304);
		out.writeValue(0x0A0B0C, false, 3);
		out.writeInt(1);
		out.writeInt(-1);
		assertArrayEquals(bytes(0xFF, 0xFE, 0x34, 0x12, 0xAB, 0xCD, 0xEF, 0x33, 0x44, 0x11, 0x22, 4, 3, 2, 1, 10, 11, 12,
				0, 0, 0, 1, 0xFF, 0xFF, 0xFF, 0xFF), written(out));
		StreamBuffer in = new StreamBuffer(out.buffer);
		assertEquals(-2, in.readShort(0));
		assertEquals(0x1234, in.readUnsignedLEShort(0));
		assertEquals(0xABCDEF, in.readMedium(0));
		assertEquals(0x11223344, in.readInt1(0));
		// No little-endian int reader is used here, so the bytes 04 03 02 01 are skipped.
		in.position += 4;
		assertEquals(0x0A0B0C, in.readValue((byte) 0, 3));
		// The last two ints read as one big-endian long: 00000001 FFFFFFFF is 0x1FFFFFFFF.
		assertEquals(0x1FFFFFFFFL, in.readLong(0));
		in.position = 0;
		assertEquals(0xFFFE, in.readUnsignedShort());
	}

	@Test
	void offsetAndNegatedFormsOfThePacketCodecs() {
		StreamBuffer out = new StreamBuffer(8);
		// The A forms add 128 to the low byte only, so 0x34 becomes 0xB4 and 0x12 is kept; the LE
		// form writes that low byte first.
		out.writeShortA(0, 0x1234);
		out.writeLEShortA(0x1234, 0);
		// The S form stores 128 minus the value, so 5 becomes 123.
		out.writeByteS((byte) 0, 5);
		assertArrayEquals(bytes(0x12, 0xB4, 0xB4, 0x12, 123), written(out));
		StreamBuffer in = new StreamBuffer(out.buffer);
		assertEquals(0x1234, in.readUnsignedShort128(true));
		assertEquals(0x1234, in.readUnsignedShortLE128((byte) 0));

		in = new StreamBuffer(bytes(0x85, 5, 5, 0x85, 0x81, 0x7F));
		// Each reader takes one byte: 0x85 - 128 = 5, byte 5 negated is -5 (251 unsigned), and
		// 0x85 - 128 = 5 again.
		assertEquals(5, in.readUnsigned128Byte((byte) 0));
		assertEquals(251, in.readUnsignedByteC(0));
		assertEquals(-5, in.readByteC((byte) 0));
		assertEquals(5, in.readByteA(0));
		byte[] dest = new byte[3];
		// 0x81 and 0x7F each lose 128, giving 1 and -1 in dest[1] and dest[2]; dest[0] stays 0.
		in.readBytes128(dest, 1, 2);
		assertArrayEquals(bytes(0, 1, -1), dest);
	}

	@Test
	void smartsWidenPast127AndVarIntsRunWhileTheHighBitIsSet() {
		StreamBuffer out = new StreamBuffer(8);
		out.writeSmart(127, (byte) 0);
		// Values above 127 take two bytes holding value + 32768, so 128 is 0x8080 and 32767 is
		// 0xFFFF.
		out.writeSmart(128, (byte) 0);
		out.writeSmart(32767, (byte) 0);
		assertArrayEquals(bytes(0x7F, 0x80, 0x80, 0xFF, 0xFF), written(out));
		StreamBuffer in = new StreamBuffer(out.buffer);
		assertEquals(127, in.readSmart(0));
		assertEquals(128, in.readSmart(0));
		assertEquals(32767, in.readSmart(0));

		in = new StreamBuffer(bytes(0x7F, 0xFF, 0x80, 0, 0, 5, 0x81, 0, 5));
		// 7F FF has the first byte's high bit clear, so it reads as a short. 80 00 00 05 has that
		// bit set, so four bytes are read with the bit dropped, giving 5.
		assertEquals(32767, in.readSmartInt(0));
		assertEquals(5, in.readSmartInt(0));
		// 81 00 is 1 shifted left 7 plus 0, giving 128.
		assertEquals(128, in.readVarInt(0));
		assertEquals(5, in.readVarInt(0));
	}

	@Test
	void stringsAreZeroTerminatedWindows1252() {
		StreamBuffer out = new StreamBuffer(16);
		// The euro sign and one-half are the single Windows-1252 bytes 0x80 and 0xBD, and a 0 byte
		// ends the string.
		out.writeString("a\u20ac\u00bd");
		assertArrayEquals(bytes('a', 0x80, 0xBD, 0), written(out));
		StreamBuffer in = new StreamBuffer(out.buffer);
		assertEquals("a\u20ac\u00bd", in.readString());
		assertEquals(4, in.position);

		in = new StreamBuffer(bytes(0, 'h', 'i', 0, 'x'));
		// A leading 0 byte is consumed before the text, so reading stops at position 4, past the
		// terminator, and 'x' is left unread.
		assertEquals("hi", in.readGJString((byte) 0));
		assertEquals(4, in.position);
	}

	@Test
	void crcCheckCoversTheBytesBeforeThePosition() {
		// As the settings file is checked: a length byte, the payload, then the CRC-32 of both.
		byte[] data = bytes(3, 'a', 'b', 'c', 0, 0, 0, 0);
		CRC32 crc = new CRC32();
		crc.update(data, 0, 4);
		StreamBuffer stream = new StreamBuffer(data);
		stream.position = 4;
		// writeInt stores the CRC big-endian in bytes 4 to 7 and leaves position at 8, hence the
		// reset before each check.
		stream.writeInt((int) crc.getValue());
		stream.position = 4;
		assertTrue(stream.checkCrc(4));
		// The stream reads the data array itself, so changing 'b' after the CRC was stored makes
		// the check fail.
		data[2] = 'x';
		stream.position = 4;
		assertFalse(stream.checkCrc(4));
	}

	@Test
	void bitAccessReadsAcrossBytesAndResumesAtTheNextWholeByte() {
		PacketStreamBuffer in = new PacketStreamBuffer(8);
		System.arraycopy(bytes(0x7F, 0x6B, 0x61, 0xF6, 0x94, 0x80, 0x99), 0, in.buffer, 0, 7);
		// Position 1 skips 0x7F, so bits start at the top bit of 0x6B.
		in.position = 1;
		in.initBitAccess();
		// A 2-bit size class, then 0, 5, 8 or 11 bits (the player update skip counts).
		assertEquals(21, DataSource.getSkipAmmount(in, 7));
		// The first call read class 01 and the five bits 10101, giving 21. From bit 7 the class is
		// 10, so 8 bits follow: 1100001 and the top bit of 0xF6, giving 0xC3. Next come class 11
		// and the 11 bits 10110100101 (0x5A5), then class 00, which reads nothing.
		assertEquals(0xC3, DataSource.getSkipAmmount(in, 7));
		assertEquals(0x5A5, DataSource.getSkipAmmount(in, 7));
		assertEquals(0, DataSource.getSkipAmmount(in, 7));
		assertEquals(1, in.readBits(1));
		// 33 bits have been read from byte 1 and end inside byte 5, so finishing rounds position
		// up to byte 6.
		in.finishBitAccess();
		assertEquals(6, in.position);
		assertEquals(0x99, in.readUnsignedByte());
	}
}
