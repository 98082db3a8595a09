final class ScoreTable {
	/** Each index's provider, by index; its getValue is the reference table's load percent. */
	static IndexProvider[] scores = new IndexProvider[34];
}
