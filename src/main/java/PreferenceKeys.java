/**
 * Holds a single shared static int, overlayKey, which starts at zero.
 */
final class PreferenceKeys {
	static int overlayKey;
}
