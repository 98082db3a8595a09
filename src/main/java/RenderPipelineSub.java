final class RenderPipelineSub {
	/** Entries of IdTables.ids loaded so far (loading stage 6). */
	static final int queryCaps(int guard) {
		return LinkableNode.countMatchingEntries((byte) -6, true);
	}
}
