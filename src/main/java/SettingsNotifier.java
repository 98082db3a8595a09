/** Tells the rest of the client that graphics settings changed. */
final class SettingsNotifier {
	static void notifyChanged(int guard) {
		PreferenceState.dirty = true;
	}
}
