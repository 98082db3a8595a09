/**
 * Pure-Java font whose glyph pixels are on (palette index not 0) or off. Subclasses derive the
 * coverage differently; drawing is shared: each glyph is blended in the text colour, its alpha
 * scaled by the coverage, at (x + offsetX, y + offsetY) within the toolkit clip.
 */
class ColourKeyGlyphFont extends TextRenderer {
	final SoftwareDisplayTarget toolkit;
	/**
	 * One row-major array per char code, at most 255 per byte when read unsigned; widths[c] *
	 * heights[c] must not exceed its length.
	 */
	final byte[][] coverage;
	final int[] widths;
	final int[] heights;
	final int[] offsetsX;
	final int[] offsetsY;

	ColourKeyGlyphFont(SoftwareDisplayTarget toolkit, CameraMap metrics, IndexedSprite[] glyphs, int[] widths, int[] heights) {
		super(toolkit, metrics);
		this.toolkit = toolkit;
		this.widths = widths;
		this.heights = heights;
		coverage = new byte[glyphs.length][];
		offsetsX = new int[glyphs.length];
		offsetsY = new int[glyphs.length];
		for (int c = 0; c < glyphs.length; c++) {
			IndexedSprite g = glyphs[c];
			offsetsX[c] = g.offsetX;
			offsetsY[c] = g.offsetY;
			// coverageOf runs during construction, so an override sees its subclass's own fields
			// still unset.
			coverage[c] = coverageOf(g);
		}
	}

	byte[] coverageOf(IndexedSprite glyph) {
		byte[] out = new byte[glyph.width * glyph.height];
		// Palette index 0 gives coverage 0 and any other index gives 255.
		for (int i = 0; i < out.length; i++) out[i] = glyph.pixels[i] != 0 ? (byte) -1 : 0;
		return out;
	}

	@Override
	final void q(char c, int x, int y, int colour, boolean shadow) {
		drawGlyph(c, x, y, colour, null, 0, 0);
	}

	@Override
	final void drawShadowedChar(char c, int x, int y, int colour, boolean shadow, CacheBase mask, int maskX, int maskY) {
		// Only a SoftwareSpanMask limits the glyph; any other mask draws it unmasked.
		drawGlyph(c, x, y, colour, mask instanceof SoftwareSpanMask ? (SoftwareSpanMask) mask : null, maskX, maskY);
	}

	private void drawGlyph(char c, int x, int y, int colour, SoftwareSpanMask mask, int maskX, int maskY) {
		int[] pixels = toolkit.pixels;
		// A missing pixel buffer or a char past the glyph table draws nothing.
		if (pixels == null || c >= coverage.length) return;
		byte[] cov = coverage[c];
		int w = widths[c], h = heights[c], alpha = colour >>> 24, rgb = colour & 0xffffff;
		x += offsetsX[c];
		y += offsetsY[c];
		for (int j = 0; j < h; j++) {
			int py = y + j;
			// The clip is top-inclusive and bottom-exclusive, and the same holds for left and
			// right.
			if (py < toolkit.clipTop || py >= toolkit.clipBottom) continue;
			for (int i = 0; i < w; i++) {
				int px = x + i;
				if (px < toolkit.clipLeft || px >= toolkit.clipRight) continue;
				// Coverage is scaled by the colour's alpha byte, so coverage 255 at alpha 128
				// gives 128, and alpha 0 draws nothing.
				int a = (cov[j * w + i] & 0xff) * alpha / 255;
				if (a == 0) continue;
				if (mask != null) {
					int my = py - maskY, mx = px - maskX;
					// Each mask row keeps only columns offsets[my] up to, but not including,
					// offsets[my] + lengths[my].
					if (my < 0 || my >= mask.offsets.length || mx < mask.offsets[my] || mx >= mask.offsets[my] + mask.lengths[my]) continue;
				}
				int index = py * toolkit.width + px;
				// A fully opaque pixel overwrites the destination; a partial one blends with
				// weight a + 1, so a = 128 passes 129.
				pixels[index] = a >= 255 ? rgb : TriangleRasterizer.mix(pixels[index], rgb, a + 1);
			}
		}
	}
}
