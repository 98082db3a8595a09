final class LoginValueSource {
	/** Reference table CRC of index 32 for the login block (its archive is dropped after loading). */
	static final int getLoginValue(byte guard) {
		// An index that is not loaded reports 0 instead of failing.
		return ScoreTable.scores[32] == null ? 0 : ScoreTable.scores[32].getTableCrc();
	}
}
