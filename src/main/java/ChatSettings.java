final class ChatSettings {
	static int chatMode;
}
