/**
 * Pure-Java sprite: width x height texels plus padding, drawn into the software toolkit's pixel
 * buffer within its clip. Subclasses supply the texel (ARGB, alpha 0 = transparent).
 */
abstract class SpriteImage extends Sprite {
	final SoftwareDisplayTarget toolkit;
	int[] pixels;
	int width;
	int height;
	/**
	 * Padding places the image inside the full QA() x b() area. Plain and masked draws shift by
	 * leftPad and topPad, while scaled and mapped draws stretch the whole padded area.
	 */
	int leftPad;
	int topPad;
	int rightPad;
	int bottomPad;

	SpriteImage(SoftwareDisplayTarget toolkit, int width, int height) {
		this.toolkit = toolkit;
		this.width = width;
		this.height = height;
	}

	/**
	 * Index is row * width + column, below width * height. The result is ARGB, and alpha 0 means
	 * the texel is skipped.
	 */
	abstract int texel(int index);

	abstract void setTexel(int index, int argb);

	@Override final int QA() { return leftPad + width + rightPad; }
	@Override final int b() { return topPad + height + bottomPad; }
	@Override final int AA() { return width; }
	@Override final int a() { return height; }

	@Override
	final void EA(int left, int top, int right, int bottom) {
		leftPad = left;
		topPad = top;
		rightPad = right;
		bottomPad = bottom;
	}

	@Override
	final void t(int textureIndex, int offset, int length) {
		// software sprites hold their texels directly; there is no texture to refresh
	}

	/** Combines a texel with the draw colour and writes it to pixel index. */
	final void plot(int index, int texel, int flags, int colour, int mode) {
		// Fully transparent texels return before any blending, so no mode touches the pixel.
		int alpha = texel >>> 24;
		if (alpha == 0) return;
		int rgb;
		// Flags 1 keeps only the colour's RGB, and colour -1 keeps the texel's RGB. Otherwise each
		// channel is multiplied: texel red 200 with colour red 128 gives 200 * 128 / 255 = 100.
		if (flags == 1) rgb = colour & 0xffffff;
		else if (colour == -1) rgb = texel & 0xffffff;
		else rgb = ((texel >> 16 & 0xff) * (colour >> 16 & 0xff) / 255) << 16 | ((texel >> 8 & 0xff) * (colour >> 8 & 0xff) / 255) << 8 | (texel & 0xff) * (colour & 0xff) / 255;
		// Texel alpha is scaled by the colour's alpha. Colour -1 has alpha 255 (-1 >>> 24), so its
		// alpha is left unchanged.
		alpha = alpha * (colour >>> 24) / 255;
		int[] dst = toolkit.pixels;
		// Mode 0 writes the RGB and ignores alpha. Modes other than 0 and 2 blend through
		// TriangleRasterizer.mix with alpha + (alpha >> 7), which turns 255 into 256 and leaves
		// values below 128 as they are.
		if (mode == 0) dst[index] = rgb;
		else if (mode == 2) {
			int d = dst[index];
			// Additive mode adds rgb * alpha >> 8 to each channel and clamps at 255. For example,
			// 200 + (255 * 255 >> 8 = 254) is capped to 255.
			int r = (d >> 16 & 0xff) + ((rgb >> 16 & 0xff) * alpha >> 8), g = (d >> 8 & 0xff) + ((rgb >> 8 & 0xff) * alpha >> 8), bl = (d & 0xff) + ((rgb & 0xff) * alpha >> 8);
			dst[index] = (r > 255 ? 255 : r) << 16 | (g > 255 ? 255 : g) << 8 | (bl > 255 ? 255 : bl);
		} else dst[index] = TriangleRasterizer.mix(dst[index], rgb, alpha + (alpha >> 7));
	}

	/**
	 * The clip is half-open, so clipRight and clipBottom themselves lie outside.
	 */
	private boolean inClip(int x, int y) {
		return x >= toolkit.clipLeft && x < toolkit.clipRight && y >= toolkit.clipTop && y < toolkit.clipBottom;
	}

	@Override
	final void I(int x, int y, int flags, int colour, int mode) {
		if (toolkit.pixels == null) return;
		x += leftPad;
		y += topPad;
		for (int j = 0; j < height; j++) {
			int py = y + j;
			// Rows and columns outside the clip are skipped one by one, so a sprite that is partly
			// off screen draws only its visible part.
			if (py < toolkit.clipTop || py >= toolkit.clipBottom) continue;
			for (int i = 0; i < width; i++) {
				int px = x + i;
				if (px < toolkit.clipLeft || px >= toolkit.clipRight) continue;
				plot(py * toolkit.width + px, texel(j * width + i), flags, colour, mode);
			}
		}
	}

	@Override
	final void KA(int x, int y, int w, int h, int flags, int colour, int mode) {
		if (toolkit.pixels == null || w <= 0 || h <= 0) return;
		int fullW = QA(), fullH = b();
		for (int j = 0; j < h; j++) {
			// Output row j samples padded row j * fullH / h, less topPad. With fullH 20, h 40 and
			// topPad 2, j = 10 gives 5 - 2 = 3, and rows that land in padding are skipped.
			int sy = j * fullH / h - topPad;
			if (sy < 0 || sy >= height) continue;
			for (int i = 0; i < w; i++) {
				int sx = i * fullW / w - leftPad;
				if (sx < 0 || sx >= width || !inClip(x + i, y + j)) continue;
				plot((y + j) * toolkit.width + x + i, texel(sy * width + sx), flags, colour, mode);
			}
		}
	}

	@Override
	final void ba(int x, int y, int w, int h, int flags, int colour, int mode) {
		// An image with zero width or height is skipped, because the modulo below would divide by
		// zero.
		if (toolkit.pixels == null || width == 0 || height == 0) return;
		// Tiling ignores padding: texels repeat from (x, y) at row j % height and column i %
		// width.
		for (int j = 0; j < h; j++)
			for (int i = 0; i < w; i++)
				if (inClip(x + i, y + j)) plot((y + j) * toolkit.width + x + i, texel(j % height * width + i % width), flags, colour, mode);
	}

	@Override
	final void GA(int x, int y, int w, int h, int dstX, int dstY) {
		if (toolkit.pixels == null) return;
		for (int j = 0; j < h; j++)
			for (int i = 0; i < w; i++) {
				int sx = x + i, sy = y + j, tx = dstX + i, ty = dstY + j;
				// Source pixels outside the buffer and targets outside the image are skipped.
				// Copied texels get alpha 255, so they read back as opaque.
				if (sx < 0 || sy < 0 || sx >= toolkit.width || sy >= toolkit.height || tx < 0 || ty < 0 || tx >= width || ty >= height) continue;
				setTexel(ty * width + tx, 0xff000000 | toolkit.pixels[sy * toolkit.width + sx]);
			}
	}

	private static boolean masked(CacheBase mask, int mx, int my) {
		// Any mask that is not a SoftwareSpanMask, null included, lets every pixel through.
		if (!(mask instanceof SoftwareSpanMask)) return true;
		SoftwareSpanMask m = (SoftwareSpanMask) mask;
		// Rows outside the offsets array count as outside the mask.
		if (my < 0 || my >= m.offsets.length) return false;
		return mx >= m.offsets[my] && mx < m.offsets[my] + m.lengths[my];
	}

	@Override
	final void drawMasked(int x, int y, CacheBase mask, int maskX, int maskY) {
		if (toolkit.pixels == null) return;
		x += leftPad;
		y += topPad;
		for (int j = 0; j < height; j++)
			for (int i = 0; i < width; i++) {
				int px = x + i, py = y + j;
				// Masked drawing always plots with flags 0, colour -1 and mode 1, which gives an
				// untinted alpha blend.
				if (inClip(px, py) && masked(mask, px - maskX, py - maskY)) plot(py * toolkit.width + px, texel(j * width + i), 0, -1, 1);
			}
	}

	@Override
	final void drawTransformed(float x1, float y1, float x2, float y2, float x3, float y3, CacheBase mask, int maskX, int maskY) {
		map(x1, y1, x2, y2, x3, y3, mask, maskX, maskY, 0, -1, 1);
	}

	@Override
	final void sa(float x1, float y1, float x2, float y2, float x3, float y3, int flags, int colour, int mode) {
		map(x1, y1, x2, y2, x3, y3, null, 0, 0, flags, colour, mode);
	}

	/** Inverse-maps every covered screen pixel into the full (padded) sprite area. */
	private void map(float x1, float y1, float x2, float y2, float x3, float y3, CacheBase mask, int maskX, int maskY, int flags, int colour, int mode) {
		if (toolkit.pixels == null) return;
		float ux = x2 - x1, uy = y2 - y1, vx = x3 - x1, vy = y3 - y1;
		float det = ux * vy - uy * vx;
		// Collinear corners give a parallelogram with no area, so nothing is drawn, and the
		// divisions below are avoided.
		if (det == 0.0F) return;
		// The fourth corner is the width-edge end plus the height edge. The pixel loop covers the
		// corners' bounding box, clamped to the clip.
		float x4 = x2 + vx, y4 = y2 + vy;
		int minX = Math.max(toolkit.clipLeft, (int) Math.floor(Math.min(Math.min(x1, x2), Math.min(x3, x4))));
		int maxX = Math.min(toolkit.clipRight - 1, (int) Math.ceil(Math.max(Math.max(x1, x2), Math.max(x3, x4))));
		int minY = Math.max(toolkit.clipTop, (int) Math.floor(Math.min(Math.min(y1, y2), Math.min(y3, y4))));
		int maxY = Math.min(toolkit.clipBottom - 1, (int) Math.ceil(Math.max(Math.max(y1, y2), Math.max(y3, y4))));
		int fullW = QA(), fullH = b();
		for (int py = minY; py <= maxY; py++)
			for (int px = minX; px <= maxX; px++) {
				float dx = px + 0.5F - x1, dy = py + 0.5F - y1;
				// This is Cramer's rule for the pixel centre in the edge basis, and points inside
				// have u and v in [0, 1). For an unrotated 10 x 10 at the origin, pixel (4, 2)
				// gives u 0.45 and v 0.25.
				float u = (dx * vy - dy * vx) / det, v = (ux * dy - uy * dx) / det;
				if (u < 0.0F || u >= 1.0F || v < 0.0F || v >= 1.0F) continue;
				// u and v scale to the padded size and the padding is then subtracted, so samples
				// that fall in the padding are skipped.
				int sx = (int) (u * fullW) - leftPad, sy = (int) (v * fullH) - topPad;
				if (sx < 0 || sy < 0 || sx >= width || sy >= height) continue;
				if (mask != null && !masked(mask, px - maskX, py - maskY)) continue;
				plot(py * toolkit.width + px, texel(sy * width + sx), flags, colour, mode);
			}
	}
}
