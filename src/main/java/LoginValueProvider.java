final class LoginValueProvider {
	/** Reference table CRC of index 33 for the login block (its archive is dropped after loading). */
	static final int computeLoginValue(int guard) {
		// An index that is not loaded reports 0 instead of failing.
		return ScoreTable.scores[33] == null ? 0 : ScoreTable.scores[33].getTableCrc();
	}
}
