/** True when the alternate renderer draws the scene objects. */
final class RenderOptions {
	static boolean alternateMode;
}
