final class EntryHolder {
	// cleared whenever the scene tables are allocated anew
	static Object cachedEntry;
}
