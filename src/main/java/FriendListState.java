/**
 * Number of names on the friends list.
 */
final class FriendListState {
	static int friendCount;
}
