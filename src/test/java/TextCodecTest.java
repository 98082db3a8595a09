/*
 * Checks the Huffman chat text codec, the base-37 name decoder and the base-64 login state that
 * carries a name and a session key. Before each test a Huffman coder is built from a table of code
 * lengths and installed as the shared source. PlayerListUtils.writeString encodes text, and
 * ComponentRegistry.readString and TextReader.readString decode it from the same buffer.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Base64;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TextCodecTest {
	@BeforeEach
	void loadACodeWithCodewordsUpTo32Bits() {
		// Code lengths as the huffman file gives them; they fill the code exactly.
		byte[] lengths = new byte[256];
		for (char c : " elo".toCharArray())
			lengths[c] = 3;
		for (char c : "hwrd".toCharArray())
			lengths[c] = 5;
		lengths['a'] = 2;
		// Symbols 0xA0 to 0xBC get lengths 4 to 32. With 0xBD also 32 bits, the lengths sum to 1/4
		// + 4/8 + 4/32 + (1/8 - 2^-32) + 2^-32 = 1.
		for (int i = 0; i <= 28; i++)
			lengths[0xA0 + i] = (byte) (4 + i);
		lengths[0xBD] = 32;
		MeshBufferSlot.setCachedSource(new HuffmanCoder(lengths), -12392);
	}

	private static long base37(String name) {
		long value = 0L;
		for (char c : name.toCharArray())
			value = value * 37 + "_abcdefghijklmnopqrstuvwxyz0123456789".indexOf(c);
		return value;
	}

	@Test
	void chatTextRoundTripsThroughTheHuffmanCode() {
		StreamBuffer buffer = new StreamBuffer(64);
		// A marker byte before the text shows that encoding starts at the current position and
		// leaves earlier bytes alone.
		buffer.writeByte(0x55);
		String text = "hello world\u00a0\u00bd\u00bc ae";
		// 117 bits of codewords (the two 32-bit ones unaligned) take 15 bytes after the 1-byte length.
		assertEquals(16, PlayerListUtils.writeString(buffer, text, true));
		int end = buffer.position;
		buffer.position = 1;
		assertEquals(text, ComponentRegistry.readString(false, buffer));
		assertEquals(end, buffer.position);
		assertEquals(0x55, buffer.buffer[0]);
	}

	@Test
	void readsStopAtTheLengthCapAndUncodedCharactersAreRefused() {
		StreamBuffer buffer = new StreamBuffer(64);
		PlayerListUtils.writeString(buffer, "hello world", true);
		buffer.position = 0;
		// A cap of 5 characters stops decoding after 'hello', though more was written.
		assertEquals("hello", TextReader.readString(5, buffer, 0));
		// 'z' has code length 0, so encoding it throws.
		assertThrows(RuntimeException.class, () -> PlayerListUtils.writeString(new StreamBuffer(64), "hz", true));
	}

	@Test
	void base37NamesDecodeUpToTwelveCharacters() {
		assertEquals("mod_ash9", StringRequestNode.base37ToString(base37("mod_ash9"), 90));
		// Twelve 9s is the largest name tested. The value two above it, 0, and a name ending in
		// '_' all give null.
		assertEquals("999999999999", StringRequestNode.base37ToString(6582952005840035280L, 90));
		assertNull(StringRequestNode.base37ToString(6582952005840035282L, 90));
		assertNull(StringRequestNode.base37ToString(0L, 90));
		assertNull(StringRequestNode.base37ToString(base37("abc_"), 90));
	}

	@Test
	void theLoginStateCarriesTheNameAndSessionKeyInUrlSafeBase64() {
		StreamBuffer state = new StreamBuffer(16);
		state.writeInt((int) (base37("mod_ash9") >> 32));
		state.writeInt((int) base37("mod_ash9"));
		state.writeInt(0x7EFBFFFF);
		state.writeInt(-1);
		String encoded = Base64.getUrlEncoder().withoutPadding().encodeToString(state.buffer);
		assertEquals("AAABKF1tHYh--________w", encoded);
		// Read as the launcher's login state is read: base-64 bytes, two longs, the name decoded.
		byte[] decoded = Base64Codec.decodeBase64((byte) 8, encoded);
		assertEquals(16, decoded.length);
		StreamBuffer in = new StreamBuffer(decoded);
		assertEquals("mod_ash9", StringRequestNode.base37ToString(in.readLong(0), 90));
		assertEquals(0x7EFBFFFFFFFFFFFFL, in.readLong(0));
	}
}
