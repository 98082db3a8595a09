/** Pure-Java anti-aliased font: coverage is the glyph's alpha plane. */
final class AlphaGlyphFont extends ColourKeyGlyphFont {
	AlphaGlyphFont(SoftwareDisplayTarget toolkit, CameraMap metrics, IndexedSprite[] glyphs, int[] widths, int[] heights) {
		super(toolkit, metrics, glyphs, widths, heights);
	}

	@Override
	final byte[] coverageOf(IndexedSprite glyph) {
		// Glyphs without an alpha plane take the parent's coverage instead.
		if (glyph.alphaPixels == null) return super.coverageOf(glyph);
		byte[] out = new byte[glyph.width * glyph.height];
		// A zero palette index stays fully uncovered whatever its alpha byte holds; any other
		// pixel keeps its alpha unchanged.
		for (int i = 0; i < out.length; i++) out[i] = glyph.pixels[i] != 0 ? glyph.alphaPixels[i] : 0;
		return out;
	}
}
