final class ModelBuffers {
	int[] alphas;
	/**
	 * Counts are shorts, so each stays within 32767.
	 */
	short faceCount;
	short[] texturesA;
	short textureCount;
	short[] texturesB;
	short[] texturesC;
	short[] texturesD;
	short[] texturesE;
	short[] faceIndices;
	int[] colors;

	public ModelBuffers() {}
}
