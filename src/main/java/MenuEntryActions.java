/** Operations on the right-click menu. */
final class MenuEntryActions {
	/** Takes an entry out of the menu. */
	static final void remove(MenuEntry entry, int unused) {
		// Pass only entries that are in the menu, or the count drifts from the list.
		entry.unlink(30604);
		KeyStream.menuEntryCount--;
	}
}
