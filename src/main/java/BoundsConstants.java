final class BoundsConstants {
	// Right column (inclusive) of the texture raster clip.
	static int clipRight;
	// Tile detail mode and level chosen from the preference (GradientEffect).
	static int detailMode;
	static int detailLevel;

	/**
	 * level is a byte, so detailLevel stays within -128..127.
	 */
	static final void configure(int mode, byte level) {
		detailMode = mode;
		detailLevel = level;
	}
}
