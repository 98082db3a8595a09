/**
 * Holds one static boolean, enabled, shared client-wide; it starts false.
 */
final class DebugHolder {
	static boolean enabled;
}
