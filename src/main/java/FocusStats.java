/**
 * Shared sent count, a static int that starts at zero.
 */
final class FocusStats {
	static int sentCount;
}
