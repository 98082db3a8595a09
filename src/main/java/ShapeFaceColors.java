final class ShapeFaceColors {
	/** Terrain shape tables (ShapeFaceSides). */
	static int[][] blendedFaceB = ShapeFaceSides.faces(1);
	/** The texture quality the terrain faces are coloured for (0..2), set after each renderer switch. */
	static int textureQuality;

	/**
	 * Called once the renderer is chosen (loading stage 30) with the texture quality preference.
	 * The quality is recorded here for the terrain code; the two -1s and the flag are taken as
	 * "no override".
	 */
	static final void setFaceColors(int unusedA, int guard, int unusedB, int quality, boolean unusedFlag) {
		// Only the quality is stored; the other arguments are not read.
		textureQuality = quality;
	}
}
