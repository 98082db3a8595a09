/**
 * Holds one shared static int, screenSizeY, which starts at zero until set.
 */
final class ScreenSettings {
	static int screenSizeY;
}
