final class ColorUtils {
	/** rgb with its alpha byte replaced by the top byte of alpha. */
	static final int applyAlpha(int rgb, int alpha) {
		// & binds tighter than |. Example: rgb 0x12345678 with alpha 0x80FFFFFF gives 0x80345678.
		return rgb & 0xffffff | alpha & 0xff000000;
	}
}
