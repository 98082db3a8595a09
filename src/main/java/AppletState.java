/** The selected entry of the open dialog; -1 when none. */
final class AppletState {
	static int selection = -1;
}
