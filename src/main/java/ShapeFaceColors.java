final class ShapeFaceColors {
	/** Terrain shape tables (ShapeFaceSides). */
	static int[][] blendedFaceB = ShapeFaceSides.faces(1);
	/** The texture quality the terrain faces are coloured for (0..2), set after each renderer switch. */
	static int textureQuality;

	/**
	 * Called once the renderer is chosen (loading stage 30) with the texture quality preference.
	 * Nothing in the tree shows how the faces change with it or what the two -1s and the flag
	 * select (taken as "no override"); plainest reading: the quality is recorded here for the
	 * terrain code.
	 */
	static final void setFaceColors(int unusedA, int guard, int unusedB, int quality, boolean unusedFlag) {
		textureQuality = quality;
	}
}
