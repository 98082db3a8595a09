/**
 * Holds the default BlendMode, set to BlendMode.blendB1 when the class loads.
 */
final class SpriteBlendMode {
	static BlendMode defaultMode = BlendMode.blendB1;
}
