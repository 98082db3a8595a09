/**
 * Holds one client-wide static flag, sent, false until set.
 */
final class ClientSettingsState {
	static boolean sent;
}
