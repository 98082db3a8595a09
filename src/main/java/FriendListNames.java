/**
 * Names on the friends list (friendCount of them are in use).
 */
final class FriendListNames {
	/**
	 * Fixed at 200 slots; only the first FriendListState.friendCount are in use.
	 */
	static String[] names = new String[200];
}
