/**
 * A full-screen display mode (x, y = width, height; width, height = bit depth, refresh rate), and
 * the loading progress and camera pitch shown on the status line.
 */
final class StatusIndex {
	int x;
	int y;
	int width;
	int height;
	static int loadingPercent;
	static int pitch;
}
