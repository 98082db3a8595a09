/**
 * Holds one shared static int, screenSizeX, which starts at zero until set.
 */
final class ScreenDimensionsX {
	static int screenSizeX;
}
