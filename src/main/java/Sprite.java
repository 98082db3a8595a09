/**
 * Image drawable by a toolkit. Draw calls take (flags, colour, mode): flags 0 modulates the
 * image by the ARGB colour, 1 replaces its RGB with the colour's; mode 0 copies, 1 alpha-blends,
 * 2 adds. Sizes: QA/b full width/height including padding, AA/a the stored image.
 */
abstract class Sprite {
	abstract int QA();
	abstract int b();
	abstract int AA();
	abstract int a();
	/** Sets the padding: left, top, right, bottom. */
	abstract void EA(int left, int top, int right, int bottom);
	abstract void I(int x, int y, int flags, int colour, int mode);
	/** Scaled to w x h. */
	abstract void KA(int x, int y, int w, int h, int flags, int colour, int mode);
	/** Repeated over the rectangle. */
	abstract void ba(int x, int y, int w, int h, int flags, int colour, int mode);
	/** Copies the screen rectangle (x, y, w, h) into the image at (dstX, dstY). */
	abstract void GA(int x, int y, int w, int h, int dstX, int dstY);
	abstract void t(int textureIndex, int offset, int length);
	/** Drawn only inside the spans of mask placed at (maskX, maskY). */
	abstract void drawMasked(int x, int y, CacheBase mask, int maskX, int maskY);
	/** Mapped onto the parallelogram origin (x1, y1), width edge to (x2, y2), height edge to (x3, y3), through mask. */
	abstract void drawTransformed(float x1, float y1, float x2, float y2, float x3, float y3, CacheBase mask, int maskX, int maskY);
	/** Mapped onto the parallelogram as drawTransformed, without mask. */
	abstract void sa(float x1, float y1, float x2, float y2, float x3, float y3, int flags, int colour, int mode);

	/**
	 * Colour -1 modulates by full white at full alpha, so texels keep their own colour; mode 1
	 * alpha-blends them.
	 */
	final void draw(int x, int y) {
		I(x, y, 0, -1, 1);
	}

	final void drawScaled(int x, int y, int w, int h) {
		KA(x, y, w, h, 0, -1, 1);
	}

	final void drawTiled(int x, int y, int w, int h) {
		ba(x, y, w, h, 0, -1, 1);
	}

	final void drawRotated(float centreX, float centreY, int scale, int angle) {
		drawRotatedTinted(centreX, centreY, scale, angle, 0, -1, 1);
	}

	/** Rotated and scaled as drawRotatedTinted, drawn only inside the mask placed at (maskX, maskY). */
	final void drawRotated(float centreX, float centreY, int scale, int angle, CacheBase mask, int maskX, int maskY) {
		// Uses the same corners as drawRotatedTinted, but takes the masked path.
		float[] c = corners(centreX, centreY, scale, angle);
		drawTransformed(c[0], c[1], c[2], c[3], c[4], c[5], mask, maskX, maskY);
	}

	/**
	 * Draws through the mask with the source point (originX, originY) of the image at
	 * (centreX, centreY), rotated by angle and scaled by zoom / 4096.
	 */
	final void drawRotated(float centreX, float centreY, int originX, int originY, int zoom, int angle, CacheBase mask, int maskX, int maskY) {
		// angle >> 2 turns 1/65536 turns into a table index masked to 0..16383, so a quarter turn
		// (16384) reads entry 4096. The sine is negated so that positive angles turn anticlockwise
		// on a y-down screen.
		float s = -TrigTables.sines[angle >> 2 & 0x3fff] * zoom / 4096.0F;
		float c = TrigTables.cosines[angle >> 2 & 0x3fff] * zoom / 4096.0F;
		// Corner offsets are relative to the source point and span the full padded size, not only
		// the stored image.
		float left = -originX, top = -originY, right = QA() - originX, bottom = b() - originY;
		drawTransformed(centreX + left * c - top * s, centreY + left * s + top * c, centreX + right * c - top * s, centreY + right * s + top * c, centreX + left * c - bottom * s, centreY + left * s + bottom * c, mask, maskX, maskY);
	}

	private float[] corners(float centreX, float centreY, int scale, int angle) {
		float s = -TrigTables.sines[angle >> 2 & 0x3fff] * scale / 4096.0F;
		float c = TrigTables.cosines[angle >> 2 & 0x3fff] * scale / 4096.0F;
		// Half of the padded size. The three corners returned are top-left, top-right and
		// bottom-left, in the order drawTransformed and sa take them: origin, end of the width
		// edge, end of the height edge.
		float hw = QA() / 2.0F, hh = b() / 2.0F;
		return new float[] { centreX + (-hw * c + hh * s), centreY + (-hw * s - hh * c), centreX + (hw * c + hh * s), centreY + (hw * s - hh * c), centreX + (-hw * c - hh * s), centreY + (-hw * s + hh * c) };
	}

	/** Rotated anticlockwise on the screen by angle (1/65536 turns) about its centre, scaled by scale / 4096. */
	final void drawRotatedTinted(float centreX, float centreY, int scale, int angle, int flags, int colour, int mode) {
		float[] c = corners(centreX, centreY, scale, angle);
		sa(c[0], c[1], c[2], c[3], c[4], c[5], flags, colour, mode);
	}
}
