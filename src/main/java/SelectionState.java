/**
 * Holds pendingIndex and selectedIndex, which both start at -1 before any selection.
 */
final class SelectionState {
	static int pendingIndex = -1;
	static int selectedIndex = -1;
}
