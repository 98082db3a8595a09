/**
 * Shared table of one hundred CachedEntry slots, all null at first.
 */
final class EntryTable {
	static CachedEntry[] entries = new CachedEntry[100];
}
