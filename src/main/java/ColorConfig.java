/**
 * Colour of the menu background (0xRRGGBB; the alpha comes from the opacity setting).
 */
final class ColorConfig {
	static int baseColor = 0x5d5447;
}
