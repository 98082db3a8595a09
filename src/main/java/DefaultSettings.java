/**
 * Holds one static int, defaultId, shared client-wide; it starts at zero.
 */
final class DefaultSettings {
	static int defaultId;
}
