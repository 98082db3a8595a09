/**
 * Shared focused flag, a static boolean that starts out false.
 */
final class FocusState {
	static boolean focused;
}
