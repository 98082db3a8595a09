final class ScreenDefaults {
	/** Width of the game frame before the screen-mode cap. */
	static int defaultWidth;
}
