/** One line of the chat history (SceneModule.chatMessages, newest first). */
final class ChatMessage {
	/** Left edge of the area a dragged component may move in. */
	static int dragMinX;
	/** Counter bumped for every message written, so views can tell the history changed. */
	static int updateCount;
	String text;
	int flags;
	int iconId;
	String displayName;
	String name;
	String clan;
	int type;
	String rawName;
	int stamp;

	ChatMessage(int flags, int iconId, String rawName, String displayName, String text, String name, int type, String clan) {
		// Goes through update, so a new message also bumps updateCount and gets a stamp.
		update(text, (byte) 2, iconId, flags, displayName, name, clan, type, rawName);
	}

	final void update(String text, byte guard, int iconId, int flags, String displayName, String name, String clan, int type,
			String rawName) {
		this.text = text;
		this.iconId = iconId;
		this.flags = flags;
		this.displayName = displayName;
		this.name = name;
		this.clan = clan;
		this.type = type;
		this.rawName = rawName;
		// stamp is the counter after the increment. Later writes get larger stamps until the int
		// wraps.
		stamp = ++updateCount;
	}

	/** Marks the chat history changed (for a type, or -1 for all). */
	static void update(int type, String name, int channel, boolean all) {
		updateCount++;
	}
}
