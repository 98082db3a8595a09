/** The developer console's input line and the chat data set up during loading. */
final class ChatState {
	/** The console input line; InterfaceLoader.cursorPosition is the caret in it. */
	static String inputText = "";
	/** Whether components may be dragged (drawn at the drag position while a drag runs). */
	static boolean draggingEnabled;
	static OpcodeCache archive;

	/** Keeps the archive, and makes textureSource the texture source the toolkits are created with (loading stage TYPE_21). */
	static final void init(int unused, OpcodeCache archive, NpcList textureSource) {
		ChatState.archive = archive;
		ContainerType.configCache = textureSource;
	}
}
