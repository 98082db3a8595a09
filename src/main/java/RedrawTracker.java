/** Per-rectangle redraw flags of the interface drawing. */
final class RedrawTracker {
	/**
	 * 100 rectangles at most; a larger index throws.
	 */
	static boolean[] dirtyFlags = new boolean[100];
}
