/** Something told to refresh when the settings change (SettingsStore.notifyListeners). */
interface Refreshable {
	/**
	 * Called on every listener whenever the settings change.
	 */
	void refresh(int check);
}
