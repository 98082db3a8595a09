final class LocalizedString {
	static ClientBusyState menuTitle = new ClientBusyState("Choose Option");
	static ClientBusyState statusMessage = new ClientBusyState("Loading - please wait.");
}
