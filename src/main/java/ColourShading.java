final class ColourShading {
	/** rgb mixed towards the colour of fog (0xAARRGGBB) by its alpha / 255. */
	static final int shade(int fog, int rgb, byte guard) {
		return ColourBlender.blend(fog, rgb, guard);
	}

	/** 16-bit HSL colour with its lightness scaled by light / scale (clamped to 2..126). */
	static final int shade(short hsl, int scale, int light) {
		// A scale of 0 is treated as 1. Example: lightness 64, light 64, scale 128 gives 32.
		int l = (hsl & 0x7f) * light / (scale == 0 ? 1 : scale);
		// The bits above the low 7 are kept, and only the lightness is replaced.
		return (hsl & 0xff80) | (l < 2 ? 2 : l > 126 ? 126 : l);
	}
}
