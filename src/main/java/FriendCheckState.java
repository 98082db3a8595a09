final class FriendCheckState {
	static int friendCheckCode;
}
