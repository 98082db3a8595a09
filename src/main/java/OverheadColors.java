final class OverheadColors {
	// Overhead text colour codes 0..5: yellow, red, green, cyan, magenta, white.
	static int[] palette = { 0xffff00, 0xff0000, 0x00ff00, 0x00ffff, 0xff00ff, 0xffffff };
}
