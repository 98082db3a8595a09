/** Closes the right-click menu once it holds a single entry, which needs no choosing. */
final class MenuController {
	/**
	 * The argument is never read; the call only clears the menu-open flag.
	 */
	static final void handleSingleEntry(int unused) {
		RenderOptions.alternateMode = false;
	}
}
