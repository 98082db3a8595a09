/**
 * A font of the hardware toolkits: one sprite per glyph, drawn with the text colour replacing the
 * glyph's own.
 */
final class SpriteFont extends TextRenderer {
	/**
	 * Both arrays are indexed by char code, and glyphs supplies each character's draw offset. Any
	 * char below sprites.length with a non-null sprite also indexes glyphs, so glyphs must cover
	 * those indices.
	 */
	private final IndexedSprite[] glyphs;
	private final Sprite[] sprites;

	SpriteFont(DisplayTarget toolkit, CameraMap metrics, IndexedSprite[] glyphs, Sprite[] sprites) {
		super(toolkit, metrics);
		this.glyphs = glyphs;
		this.sprites = sprites;
	}

	/**
	 * Alpha byte 0 is taken as fully opaque, so 0x00ff0000 becomes 0xffff0000 and callers may pass
	 * plain RGB. Any nonzero alpha is kept.
	 */
	private static int opaque(int rgb) {
		return (rgb & 0xff000000) == 0 ? rgb | 0xff000000 : rgb;
	}

	@Override
	final void q(char c, int x, int y, int rgb, boolean blend) {
		// Chars past the table or without a sprite are skipped. Flags 1 replaces the glyph's RGB
		// with the text colour, and blend picks mode 1 (alpha-blend) over mode 0 (copy).
		if (c < sprites.length && sprites[c] != null)
			sprites[c].I(x + glyphs[c].offsetX, y + glyphs[c].offsetY, 1, opaque(rgb), blend ? 1 : 0);
	}

	@Override
	final void drawShadowedChar(char c, int x, int y, int rgb, boolean blend, CacheBase mask, int maskX, int maskY) {
		if (c < sprites.length && sprites[c] != null) {
			// drawMasked takes no colour or mode, so rgb and blend are not passed on when a mask
			// is given.
			if (mask == null)
				q(c, x, y, rgb, blend);
			else
				sprites[c].drawMasked(x + glyphs[c].offsetX, y + glyphs[c].offsetY, mask, maskX, maskY);
		}
	}
}
