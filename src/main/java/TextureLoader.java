/** The level GradientEffect takes from the messenger's settings. */
final class TextureLoader {
	static int level;
}
