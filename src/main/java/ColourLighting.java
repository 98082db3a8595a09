final class ColourLighting {
	/** 16-bit HSL colour with its lightness scaled by light / 128 (clamped to 2..126). */
	static final int apply(int hsl, int guard, int light) {
		// Bits of hsl above the low 16 are dropped before shading.
		return SoftwareModel.shade(hsl & 0xffff, light);
	}
}
