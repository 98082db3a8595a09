/**
 * Holds one shared static DisplayModeFlags reference, null until something assigns it.
 */
final class OutputStreamWrapper {
	static DisplayModeFlags displayMode;
}
