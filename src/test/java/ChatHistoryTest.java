import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

/** The chat history: 100 messages, newest first, the oldest entry reused for the newest. */
class ChatHistoryTest {
	private static void say(int type, String text) {
		ChatHistoryManager.addChatMessage(type, "name", 0, "clan", -30, text, "Name", 0, "name");
	}

	@Test
	void historyKeepsTheNewestHundredAndReusesTheOldest() {
		SceneModule.chatMessages = new ChatMessage[100];
		int count = ChatCounters.messageCount;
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
}
