/**
 * Fixed English texts for the menu title, its Walk here entry and the loading status, each wrapped
 * in a ClientBusyState.
 */
final class LocalizedString {
	static ClientBusyState menuTitle = new ClientBusyState("Choose Option");
	/** The right-click menu's own entries (MenuInput). */
	static ClientBusyState cancel = new ClientBusyState("Cancel");
	static ClientBusyState walkHere = new ClientBusyState("Walk here");
	static ClientBusyState statusMessage = new ClientBusyState("Loading - please wait.");
}
