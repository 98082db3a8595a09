/** The developer console's input line and the chat data set up during loading. */
final class ChatState {
	/** The console input line; InterfaceLoader.cursorPosition is the caret in it. */
	static String inputText = "";
	/** Whether components may be dragged (drawn at the drag position while a drag runs). */
	static boolean draggingEnabled;
	static OpcodeCache archive;
	static NpcList npcList;

	/** Keeps the archive and npc list the chat uses (loading stage). */
	static final void init(int unused, OpcodeCache archive, NpcList npcList) {
		ChatState.archive = archive;
		ChatState.npcList = npcList;
	}
}
