final class SettingsIndex {
	/** Preference slot of the screen-size mode (0 full, 1 max 1024x768, 2 max 800x600). */
	static int flagIndex;
}
