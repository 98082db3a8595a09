final class ColourBlender {
	/** rgb mixed towards the colour of fog (0xAARRGGBB) by its alpha / 255. */
	static final int blend(int fog, int rgb, byte guard) {
		// Alphas of 128 and above gain 1, so 255 becomes 256 and 127 stays 127.
		return TriangleRasterizer.mix(rgb, fog & 0xffffff, (fog >>> 24) + (fog >>> 31));
	}
}
