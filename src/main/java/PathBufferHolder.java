final class PathBufferHolder {
	/** Entries LinkableNode.countMatchingEntries counts when all are loaded: two per id. */
	static final int getPathBufferSize(int guard) {
		// Gives 0 while IdTables.ids is null.
		return IdTables.ids == null ? 0 : IdTables.ids.length * 2;
	}
}
