final class LinkedNode2 {
	/** Shades the panel component's rectangle with black at the given alpha (0-255). */
	static void drawPanel(int alpha, int height, int width, int y, int x, DisplayTarget toolkit) {
		// The colour is black with the alpha in the top byte; for example, alpha 128 gives
		// 0x80000000.
		toolkit.C(x, y, width, height, alpha << 24, 1);
	}
}
