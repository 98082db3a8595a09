/**
 * Shared flag for whether focus was reported, false at start.
 */
final class FocusReport {
	static boolean reportedFocus;
}
