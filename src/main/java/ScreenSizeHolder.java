/**
 * Holds another static int screenSizeX, which starts at zero until set.
 */
final class ScreenSizeHolder {
	static int screenSizeX;
}
