/*
 * Drives the chat history and the typed chat line through their static state. The first test fills
 * a fresh 100-slot history and then adds one more message. The second queues key events, runs
 * ChatInput.handleKeys and reads the public chat packet back from the ciphered outgoing buffer.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

/** The chat history (100 messages, newest first, the oldest entry reused for the newest) and the chat line typed in the game. */
class ChatHistoryTest {
	private static void say(int type, String text) {
		ChatState2.addChatMessage(type, 19074, text);
	}

	@Test
	void historyKeepsTheNewestHundredAndReusesTheOldest() {
		SceneModule.chatMessages = new ChatMessage[100];
		int count = ChatCounters.messageCount;
		// The counter is static and other tests may already have moved it, so the check is a
		// growth of 101 from the value read here.
		for (int i = 0; i < 100; i++)
			say(2, "m" + i);
		assertEquals("m99", SceneModule.chatMessages[0].text);
		assertEquals("m0", SceneModule.chatMessages[99].text);
		ChatMessage oldest = SceneModule.chatMessages[99];
		say(4, "m100");
		assertSame(oldest, SceneModule.chatMessages[0], "the entry pushed out is reused");
		assertEquals("m100", SceneModule.chatMessages[0].text);
		assertEquals(4, SceneModule.chatMessages[0].type);
		assertEquals("m99", SceneModule.chatMessages[1].text);
		assertEquals("m1", SceneModule.chatMessages[99].text);
		assertEquals(count + 101, ChatCounters.messageCount);
	}

	@Test
	void aLineTypedInTheGameIsSentOnEnterAsThePublicChatPacket() {
		byte[] lengths = new byte[256];
		java.util.Arrays.fill(lengths, (byte) 8); // the placeholder cache's table: each byte codes as itself
		Texture.huffmanCoder = new HuffmanCoder(lengths);
		int[] seeds = { 1, 2, 3, 4 };
		MapBaseX.outgoing.position = 0;
		MapBaseX.outgoing.initCipher(seeds, (byte) 33);
		String typed = "hx\bi\n";
		for (int index = 0; index < typed.length(); index++) {
			char key = typed.charAt(index);
			// Backspace and enter get key codes 85 and 84; every other character carries -1 and
			// only its char.
			WorldMapState.keyEvents[index] = new KeyInput(key == '\b' ? 85 : key == '\n' ? 84 : -1, key, 0, 0L);
		}
		KeyQueue.eventCount = typed.length();
		ChatInput.handleKeys();
		byte[] sent = java.util.Arrays.copyOf(MapBaseX.outgoing.buffer, MapBaseX.outgoing.position);
		MapBaseX.outgoing.position = 0;
		// The opcode byte was enciphered with the first key of a stream seeded like the buffer, so
		// taking a fresh stream's first key away and masking to 0 to 255 gives the opcode back.
		assertEquals(NetworkState.packet.getOpcode(), sent[0] - new KeyStream(seeds).nextKey((byte) 0) & 0xff);
		assertEquals("3 2 h i", sent[1] + " " + sent[2] + " " + (char) sent[3] + " " + (char) sent[4], "size, text length, coded text");
		assertEquals("", ChatInput.text);
	}
}
