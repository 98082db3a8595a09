/** Set when a preference changed and the preferences file is not yet written (the game tick saves it, GraphicsSettingsController's save clears it). */
final class PreferenceState {
	/**
	 * Static, so one flag serves the whole client; it starts false.
	 */
	static boolean dirty;
}
