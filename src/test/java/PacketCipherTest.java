/*
 * Checks KeyStream, the key source behind PacketStreamBuffer's cipher, and the ciphered round trip
 * of opcodes. The third test writes two packets through MapBaseX.outgoing after initCipher. It
 * reads them back with a second buffer seeded the same way, so the reader's keys line up only if
 * both sides take them in the same order.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PacketCipherTest {
	private static final int[] SEEDS = {0x12345678, 0xF5432110, 42, 7};

	@Test
	void keyStreamIsIsaacHandingOutEachBlockLastResultFirst() {
		// The published ISAAC vectors for an all-zero seed: its second block starts f650e4c8 e448e96d.
		KeyStream zero = new KeyStream(new int[4]);
		assertEquals(0x182600f3, zero.nextKey((byte) -2));
		for (int i = 1; i < 510; i++)
			zero.nextKey((byte) -2);
		// Keys 511 and 512 are the second and first words of the second 256-word block, so each
		// block is handed out from its end.
		assertEquals(0xe448e96d, zero.nextKey((byte) -2));
		assertEquals(0xf650e4c8, zero.nextKey((byte) -2));
		assertEquals(-2013850193, new KeyStream(SEEDS).nextKey((byte) -2));
	}

	@Test
	void peekShowsTheNextKeyAlsoAcrossABlockEnd() {
		KeyStream keys = new KeyStream(SEEDS);
		// 300 keys is more than one 256-word block, so some peeks fall at a block end.
		for (int i = 0; i < 300; i++) {
			int peeked = keys.peekKey(false);
			// A second peek gives the same key, so peeking does not advance the stream.
			assertEquals(peeked, keys.peekKey(false));
			assertEquals(peeked, keys.nextKey((byte) -2));
		}
	}

	@Test
	void packetsWrittenByTheClientReadBackThroughTheSameCipher() {
		PacketStreamBuffer out = MapBaseX.outgoing;
		out.position = 0;
		out.initCipher(SEEDS, (byte) 33);
		ColourSpriteOperation.createPacket((byte) 118, new OutgoingPacket(20, -1));
		// A zero placeholder holds the length until setVarByte stores the body length: "ok" plus
		// its terminator is 3.
		out.writeByte(0);
		int start = out.position;
		out.writeString("ok");
		out.setVarByte(-12951, out.position - start);
		ColourSpriteOperation.createPacket((byte) 118, new OutgoingPacket(300, 0));
		// Only the opcode byte is ciphered, by the first key; the length byte stays a plain 3.
		assertEquals((byte) (20 + new KeyStream(SEEDS).nextKey((byte) -2)), out.buffer[0]);
		assertEquals(3, out.buffer[1]);

		// Read as the connection reads game packets: a set top bit after deciphering means a second opcode byte.
		PacketStreamBuffer in = new PacketStreamBuffer(16);
		System.arraycopy(out.buffer, 0, in.buffer, 0, out.position);
		in.initCipher(SEEDS, (byte) 33);
		assertFalse(in.peekSignedFlag(true));
		assertEquals(20, in.readOpcode((byte) -6));
		assertEquals(3, in.readUnsignedByte());
		assertEquals("ok", in.readString());
		// Opcode 300 is too big for one byte, so it is sent as two.
		assertTrue(in.peekSignedFlag(true));
		assertEquals(300, in.readOpcode((byte) -6));
		assertEquals(out.position, in.position);
	}
}
