final class TitleState {
	// Login server connection opened on the title screen.
	static SocketConnection pendingTask;
}
