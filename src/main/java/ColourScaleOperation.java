/** Brightness table of the texture colour output: level 0..255 to output 0..255. */
final class ColourScaleOperation {
	static int[] lookupTable = new int[256];
	private static double currentScale = -1.0;

	/** Builds the table as 255 * (level / 255) ^ scale; scale 1.0 is the identity. */
	static void setScale(double scale, byte guard) {
		// The same scale as last time skips the rebuild; the start value -1.0 forces the first
		// build.
		if (scale == currentScale)
			return;
		for (int level = 0; level < 256; level++)
			lookupTable[level] = (int) (Math.pow(level / 255.0, scale) * 255.0);
		currentScale = scale;
	}
}
