final class StateFilters {
	// True for the login state 13, which belongs to the title screen group with 2 to 6.
	static final boolean matches(int check, int state) {
		// check is ignored; only 13 matches.
		return state == 13;
	}
}
