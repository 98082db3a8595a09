/** Lines the developer console's view is scrolled back from the newest (the mouse wheel, ListCursor.focusLost). */
final class ConsoleScroll {
	/**
	 * 0 shows the newest line; ConsoleView starts drawing the log from this index.
	 */
	static int frameCounter;
}
