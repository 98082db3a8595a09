/**
 * The fonts loaded by GlBufferObject.loadEntries, in the order of IdTables.ids.
 */
final class LoadedEntryTable {
	static LoadedEntry[] entries;
}
