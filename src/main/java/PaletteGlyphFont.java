/** Pure-Java font from palette glyphs: a glyph pixel is on where its palette colour is not 0. */
final class PaletteGlyphFont extends ColourKeyGlyphFont {
	PaletteGlyphFont(SoftwareDisplayTarget toolkit, CameraMap metrics, IndexedSprite[] glyphs, int[] widths, int[] heights) {
		super(toolkit, metrics, glyphs, widths, heights);
	}

	@Override
	final byte[] coverageOf(IndexedSprite glyph) {
		// Coverage is all or nothing: -1 (0xff) where the glyph is on, 0 elsewhere. pixels must
		// hold width × height entries.
		byte[] out = new byte[glyph.width * glyph.height];
		for (int i = 0; i < out.length; i++) out[i] = glyph.palette[glyph.pixels[i] & 0xff] != 0 ? (byte) -1 : 0;
		return out;
	}
}
