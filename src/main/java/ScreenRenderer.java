/**
 * Holds its own static int screenSizeX, which starts at zero until set.
 */
final class ScreenRenderer {
	static int screenSizeX;
}
