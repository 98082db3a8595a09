/**
 * The connection status taken over on entering the lobby (state 3), as ClearState.clearCount is
 * on reconnect (state 7). Neither is set.
 */
final class InputStreamSource {
	static int expectedState;
}
