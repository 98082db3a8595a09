final class PreferenceState {
	static boolean dirty;
}
