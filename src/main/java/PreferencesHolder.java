/** The one preferences object of the client (defaults until the loading stage reads the file). */
final class PreferencesHolder {
	static GraphicsPreferences preferences = new GraphicsPreferences(null);
	static int updateCount;

	/** Reads the preferences file; the safe-mode flag found earlier is kept. */
	static void load(ClientInfo client) {
		// Read before the object is replaced, because the new one starts without it.
		boolean safeMode = preferences.soundKeyFound;
		preferences = new GraphicsPreferences(client);
		preferences.soundKeyFound = safeMode;
	}

	static void save(int guard) {
		preferences.saveSettings(0, ClientHolder.clientInfo);
		// Cleared and stamped only after the write, so a failed save leaves the flag set.
		PreferenceState.dirty = false;
		OpacityConfig.lastSaveTime = SceneGridReset.getSyncedTime(0);
	}
}
