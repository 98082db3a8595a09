/** True while a clipboard transfer is running. */
final class ClipboardState {
	static boolean active;
}
