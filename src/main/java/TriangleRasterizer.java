/**
 * Software triangle filler of one drawing thread. Coordinates are relative to the toolkit's clip
 * origin; lineOffsets[y] is the pixel index of the clip's left edge on row y. alpha is the
 * transparency (0 opaque, 255 invisible), blended switches to additive blending. The depth-taking
 * forms (drawFlat, drawGouraud, ...) and a face given its corner depths by setFaceDepth test and
 * write depthBuffer, which only the depth-buffered toolkit has.
 */
final class TriangleRasterizer {
	private static final int FLAT = 0, RGB = 1, HSL = 2, TEXTURED = 3;

	SoftwareDisplayTarget toolkit;
	int[] lineOffsets;
	int[] depthBuffer;
	int clipWidth;
	int clipHeight;
	int centreX;
	int centreY;
	int alpha;
	boolean blended;
	boolean clipEdges;
	boolean ready = true;
	boolean depthTest = true;
	/** Cleared by FullTileRenderer for its flat minimap fills, set again after them. */
	boolean depthBufferEnabled = true;
	boolean alphaEnabled;

	// per-draw state
	private int mode;
	private int flatColour;
	private final float[] c0 = new float[3], c1 = new float[3], c2 = new float[3];
	private final float[] z = new float[3];
	private final float[] fog = new float[3];
	private int fogColour;
	private boolean fogged;
	private boolean zTest;
	private boolean faceDepth;
	private int[] texels;
	private int texSize;
	private float px, py, pz, ux, uy, uz, vx, vy, vz;

	TriangleRasterizer(SoftwareDisplayTarget toolkit) {
		this.toolkit = toolkit;
		resize();
	}

	/** Re-reads the toolkit's buffer size (after a canvas or clip change). */
	final void resize() {
		// There is always at least one row, so a zero-height toolkit still gets a table. Rows are
		// toolkit.width pixels apart.
		lineOffsets = new int[Math.max(1, toolkit.height)];
		clipWidth = toolkit.width;
		clipHeight = toolkit.height;
		for (int y = 0; y < lineOffsets.length; y++) lineOffsets[y] = y * toolkit.width;
		// Only the depth-buffered toolkit supplies a depth buffer; for any other toolkit the field
		// keeps its earlier value.
		if (toolkit instanceof ThreadedSoftwareTarget) depthBuffer = ((ThreadedSoftwareTarget) toolkit).depthBuffer;
	}

	final int getOriginX() {
		return toolkit.clipLeft;
	}

	final int getOriginY() {
		return toolkit.clipTop;
	}

	// ---- forms without depth ----
	final void drawFlatTriangle(int y0, int y1, int y2, int x0, int x1, int x2, int colour) {
		mode = FLAT;
		flatColour = colour;
		fill(y0, y1, y2, x0, x1, x2, false);
	}

	/** Gouraud with 16-bit HSL colours (palette indices). */
	final void drawShadedTriangle(int y0, int y1, int y2, int x0, int x1, int x2, int hsl0, int hsl1, int hsl2) {
		setHsl(hsl0, hsl1, hsl2);
		fill(y0, y1, y2, x0, x1, x2, false);
	}

	/** Gouraud with RGB colours. */
	final void drawRgbShadedTriangle(int y0, int y1, int y2, int x0, int x1, int x2, int rgb0, int rgb1, int rgb2) {
		setRgb(rgb0, rgb1, rgb2);
		fill(y0, y1, y2, x0, x1, x2, false);
	}

	/** Textured: l0..l2 are corner lightness 0..127, P/M/N the view-space texture basis. */
	final void drawTexturedTriangle(int y0, int y1, int y2, int x0, int x1, int x2, int l0, int l1, int l2, int pX, int mX, int nX, int pY, int mY, int nY, int pZ, int mZ, int nZ, short texture) {
		if (!setTexture(texture, l0, l1, l2, pX, mX, nX, pY, mY, nY, pZ, mZ, nZ)) return;
		fill(y0, y1, y2, x0, x1, x2, false);
	}

	final void drawFoggedTexturedTriangle(int y0, int y1, int y2, int x0, int x1, int x2, int fogRgb, int f0, int f1, int f2, int l0, int l1, int l2, int pX, int mX, int nX, int pY, int mY, int nY, int pZ, int mZ, int nZ, short texture) {
		if (!setTexture(texture, l0, l1, l2, pX, mX, nX, pY, mY, nY, pZ, mZ, nZ)) return;
		setFog(fogRgb, f0, f1, f2);
		fill(y0, y1, y2, x0, x1, x2, false);
	}

	// ---- depth-buffered forms ----
	final void drawFlat(int y0, int y1, int y2, int x0, int x1, int x2, int z0, int z1, int z2, int colour) {
		mode = FLAT;
		flatColour = colour;
		setDepth(z0, z1, z2);
		fill(y0, y1, y2, x0, x1, x2, depthBufferEnabled);
	}

	final void drawGouraud(int y0, int y1, int y2, int x0, int x1, int x2, int z0, int z1, int z2, int rgb0, int rgb1, int rgb2) {
		setRgb(rgb0, rgb1, rgb2);
		setDepth(z0, z1, z2);
		fill(y0, y1, y2, x0, x1, x2, depthBufferEnabled);
	}

	final void drawGouraudHsl(int y0, int y1, int y2, int x0, int x1, int x2, int z0, int z1, int z2, int hsl0, int hsl1, int hsl2) {
		setHsl(hsl0, hsl1, hsl2);
		setDepth(z0, z1, z2);
		fill(y0, y1, y2, x0, x1, x2, depthBufferEnabled);
	}

	final void drawTextured(int y0, int y1, int y2, int x0, int x1, int x2, int z0, int z1, int z2, int l0, int l1, int l2, int pX, int mX, int nX, int pY, int mY, int nY, int pZ, int mZ, int nZ, int texture) {
		if (!setTexture(texture, l0, l1, l2, pX, mX, nX, pY, mY, nY, pZ, mZ, nZ)) return;
		setDepth(z0, z1, z2);
		fill(y0, y1, y2, x0, x1, x2, depthBufferEnabled);
	}

	final void drawTexturedFogged(int y0, int y1, int y2, int x0, int x1, int x2, int z0, int z1, int z2, int fogRgb, int f0, int f1, int f2, int l0, int l1, int l2, int pX, int mX, int nX, int pY, int mY, int nY, int pZ, int mZ, int nZ, int texture) {
		if (!setTexture(texture, l0, l1, l2, pX, mX, nX, pY, mY, nY, pZ, mZ, nZ)) return;
		setDepth(z0, z1, z2);
		setFog(fogRgb, f0, f1, f2);
		fill(y0, y1, y2, x0, x1, x2, depthBufferEnabled);
	}

	/** Corner depths (view z) of the face a form without depth draws next: that fill tests and writes them. */
	final void setFaceDepth(int z0, int z1, int z2) {
		setDepth(z0, z1, z2);
		// Only the next fill uses this, and that fill clears it.
		faceDepth = true;
	}

	// ---- setup ----
	private void setRgb(int a, int b, int c) {
		mode = RGB;
		split(a, c0);
		split(b, c1);
		split(c, c2);
	}

	private void setHsl(int a, int b, int c) {
		mode = HSL;
		// Only the low 16 bits are kept, because they index Palette.hslToRgb.
		c0[0] = a & 0xffff;
		c1[0] = b & 0xffff;
		c2[0] = c & 0xffff;
	}

	private static void split(int rgb, float[] out) {
		out[0] = rgb >> 16 & 0xff;
		out[1] = rgb >> 8 & 0xff;
		out[2] = rgb & 0xff;
	}

	private void setDepth(int a, int b, int c) {
		z[0] = a;
		z[1] = b;
		z[2] = c;
	}

	private void setFog(int rgb, int a, int b, int c) {
		fogged = true;
		fogColour = rgb;
		fog[0] = a;
		fog[1] = b;
		fog[2] = c;
	}

	private boolean setTexture(int texture, int l0, int l1, int l2, int pX, int mX, int nX, int pY, int mY, int nY, int pZ, int mZ, int nZ) {
		int[] pixels = toolkit.owner == null ? null : toolkit.getModelPixels(texture);
		if (pixels == null) {
			// no texture provider or not loaded yet: shade by the corner lightness alone
			mode = HSL;
			// The lightness 0..127 then serves directly as the palette index.
			c0[0] = l0 & 0x7f;
			c1[0] = l1 & 0x7f;
			c2[0] = l2 & 0x7f;
			return true;
		}
		mode = TEXTURED;
		texels = pixels;
		// Any size other than 4096 texels is read as 128 x 128. Both sizes are powers of two, as
		// the wrap in fill needs.
		texSize = pixels.length == 4096 ? 64 : 128;
		c0[0] = l0;
		c1[0] = l1;
		c2[0] = l2;
		px = pX;
		py = pY;
		pz = pZ;
		// U and V are the edges from P to M and from P to N.
		ux = mX - pX;
		uy = mY - pY;
		uz = mZ - pZ;
		vx = nX - pX;
		vy = nY - pY;
		vz = nZ - pZ;
		return true;
	}

	/** Fills the triangle; every attribute set above is interpolated across it. */
	private void fill(int y0, int y1, int y2, int x0, int x1, int x2, boolean depthTested) {
		// depth testing needs the draw's own flag (or a face depth), and on the depth-buffered toolkit its setVsync switch
		zTest = (depthTested || faceDepth && depthBufferEnabled) && depthTest && depthBuffer != null && ((ThreadedSoftwareTarget) toolkit).vsync;
		// Cleared before any early return, so a face depth never carries over to the next face.
		faceDepth = false;
		int[] pixels = toolkit.pixels;
		if (pixels == null) {
			// Fog is reset on every exit, so it applies to a single draw.
			fogged = false;
			return;
		}
		// This is twice the signed area. The long arithmetic keeps large coordinate products from
		// overflowing. Zero means a degenerate triangle, which draws nothing.
		long area = (long) (x1 - x0) * (y2 - y0) - (long) (x2 - x0) * (y1 - y0);
		if (area == 0) {
			fogged = false;
			return;
		}
		// The bounding box is clipped to the clip rectangle; a triangle fully off screen gives an
		// empty loop.
		int minX = Math.max(0, Math.min(x0, Math.min(x1, x2)));
		int maxX = Math.min(clipWidth - 1, Math.max(x0, Math.max(x1, x2)));
		int minY = Math.max(0, Math.min(y0, Math.min(y1, y2)));
		int maxY = Math.min(Math.min(clipHeight, lineOffsets.length) - 1, Math.max(y0, Math.max(y1, y2)));
		float inv = 1.0F / area;
		float focalX = toolkit.focalX, focalY = toolkit.focalY;
		for (int y = minY; y <= maxY; y++) {
			int row = lineOffsets[y];
			for (int x = minX; x <= maxX; x++) {
				// the edge tests are exact, so pixels on an edge are not lost to float rounding
				long e0 = (long) (x1 - x) * (y2 - y) - (long) (x2 - x) * (y1 - y);
				long e1 = (long) (x2 - x) * (y0 - y) - (long) (x0 - x) * (y2 - y);
				long e2 = area - e0 - e1;
				// Either winding is accepted as long as all edge values match the sign of the
				// area. A value of zero counts as inside.
				if (area > 0 ? e0 < 0 || e1 < 0 || e2 < 0 : e0 > 0 || e1 > 0 || e2 > 0) continue;
				// Barycentric weights that sum to 1 are used for every interpolated attribute.
				float w0 = e0 * inv, w1 = e1 * inv, w2 = 1.0F - w0 - w1;
				int index = row + x;
				if (index < 0 || index >= pixels.length) continue;
				int depth = 0;
				if (zTest) {
					depth = (int) (w0 * z[0] + w1 * z[1] + w2 * z[2] + 0.5F);
					// Smaller depth is nearer. At equal depth the new pixel loses, so the first
					// face drawn at that depth keeps the pixel.
					if (depthBuffer[index] <= depth) continue;
				}
				int colour;
				if (mode == FLAT) colour = flatColour;
				else if (mode == RGB)
					colour = (int) (w0 * c0[0] + w1 * c1[0] + w2 * c2[0]) << 16 | (int) (w0 * c0[1] + w1 * c1[1] + w2 * c2[1]) << 8 | (int) (w0 * c0[2] + w1 * c1[2] + w2 * c2[2]);
				else if (mode == HSL) colour = Palette.hslToRgb[(int) (w0 * c0[0] + w1 * c1[0] + w2 * c2[0]) & 0xffff];
				else {
					// ray through the pixel meets the texture plane P + u*U + v*V
					float dx = (x - centreX) / focalX, dy = (y - centreY) / focalY;
					float nx = uy * vz - uz * vy, ny = uz * vx - ux * vz, nz = ux * vy - uy * vx;
					float den = dx * nx + dy * ny + nz;
					// The ray runs parallel to the texture plane, so the pixel is skipped.
					if (den == 0.0F) continue;
					float t = (px * nx + py * ny + pz * nz) / den;
					float qx = t * dx - px, qy = t * dy - py, qz = t - pz;
					float nn = nx * nx + ny * ny + nz * nz;
					float u = ((qy * vz - qz * vy) * nx + (qz * vx - qx * vz) * ny + (qx * vy - qy * vx) * nz) / nn;
					float v = ((uy * qz - uz * qy) * nx + (uz * qx - ux * qz) * ny + (ux * qy - uy * qx) * nz) / nn;
					// The masks repeat the texture: u of 1.25 on a 64-texel texture gives column
					// 16.
					int tu = (int) (u * texSize) & texSize - 1, tv = (int) (v * texSize) & texSize - 1;
					int texel = texels[tv * texSize + tu];
					// Texel 0 is transparent, so neither colour nor depth is written.
					if (texel == 0) continue;
					int l = (int) (w0 * c0[0] + w1 * c1[0] + w2 * c2[0]);
					// Lightness scales each channel by l/128: channel 200 at l 64 gives 100.
					colour = ((texel >> 16 & 0xff) * l >> 7) << 16 | ((texel >> 8 & 0xff) * l >> 7) << 8 | (texel & 0xff) * l >> 7;
				}
				// The fog amount is in 256ths, the unit mix takes.
				if (fogged) colour = mix(colour, fogColour, (int) (w0 * fog[0] + w1 * fog[1] + w2 * fog[2]));
				// Additive blending: alpha 0 adds the full source, and each channel clamps at 255.
				if (blended) colour = add(pixels[index], colour, 256 - alpha);
				else if (alpha != 0) colour = mix(colour, pixels[index], alpha);
				pixels[index] = colour;
				if (zTest) depthBuffer[index] = depth;
			}
		}
		fogged = false;
	}

	/** Mixes b into a by amount/256. */
	static int mix(int a, int b, int amount) {
		// Amounts outside 1..255 return one of the endpoints without blending.
		if (amount <= 0) return a;
		if (amount >= 256) return b;
		int keep = 256 - amount;
		// Red and blue share one multiply because each product fits its own 16-bit slot.
		// mix(0xff0000, 0x0000ff, 128) gives 0x7f007f, and any top byte is dropped.
		return ((a & 0xff00ff) * keep + (b & 0xff00ff) * amount & 0xff00ff00 | (a & 0xff00) * keep + (b & 0xff00) * amount & 0xff0000) >>> 8;
	}

	private static int add(int dst, int src, int weight) {
		int r = (dst >> 16 & 0xff) + ((src >> 16 & 0xff) * weight >> 8);
		int g = (dst >> 8 & 0xff) + ((src >> 8 & 0xff) * weight >> 8);
		int b = (dst & 0xff) + ((src & 0xff) * weight >> 8);
		// Each channel clamps at 255 instead of carrying into the next channel.
		return (r > 255 ? 255 : r) << 16 | (g > 255 ? 255 : g) << 8 | (b > 255 ? 255 : b);
	}
}
