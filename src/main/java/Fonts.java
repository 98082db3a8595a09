/**
 * Fonts read by FontLoader.loadFont, which returns null while defaultFont or metrics is unset.
 */
final class Fonts {
	static CameraMap metrics;
	static CameraMap menuFont;
	static TextRenderer defaultFont;
}
