/**
 * Holds one shared static long, storedFlags, which starts at zero until set.
 */
final class SettingsState {
	static long storedFlags;
}
