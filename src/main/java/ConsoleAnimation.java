/**
 * The developer console: the '`' key opens and closes it; while open ListCursor.focusLost handles
 * the keys each tick and slides it in (progress, 6 a tick up to 102).
 */
final class ConsoleAnimation {
	static int progress;
	static boolean open;

	/**
	 * Both opening and closing restart the slide from progress 0.
	 */
	static void toggle() {
		open = !open;
		progress = 0;
	}
}
