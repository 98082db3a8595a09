final class EntryLookup {
	/** The ping lookup of the world list entry being resolved. */
	static LookupServices.Lookup request;
}
