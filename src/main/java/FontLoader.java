/** The world map label fonts by size (0 small, 1 medium, 2 large), made on first use. */
final class FontLoader {
	static TextureCache2[] fontNode;

	static TextureCache2 loadFont(int size, byte guard) {
		// Returns null without caching while a font is missing or size is outside 0..2, so a later
		// call can still build it.
		if (Fonts.defaultFont == null || Fonts.metrics == null || size < 0 || size > 2)
			return null;
		if (fontNode == null)
			fontNode = new TextureCache2[3];
		if (fontNode[size] == null)
			fontNode[size] = new TextureCache2(Fonts.defaultFont, size == 0 && Fonts.menuFont != null ? Fonts.menuFont : Fonts.metrics);
		return fontNode[size];
	}
}
