/**
 * A 2D texture of either hardware toolkit. Coordinates given in texels are normalised through
 * normalizeU/normalizeV; isNormalized tells whether the texture samples in 0..1 coordinates.
 */
interface PlanarTexture extends TextureHandle {
	int getWidth(int check);

	int getHeight(int check);

	float normalizeU(int check, float u);

	/**
	 * The argument order differs from normalizeU: v comes first, then check.
	 */
	float normalizeV(float v, int check);

	boolean isNormalized(int check);

	void setWrap(boolean wrapU, byte check, boolean wrapV);

	/**
	 * uploadBytes and uploadPixels take x, y, width and height in different orders, so match
	 * arguments by name.
	 */
	void uploadBytes(PixelFormat format, int height, byte check, byte[] data, int x, int y, int width, int stride, int offset);

	void uploadPixels(int offset, int check, int stride, int y, int[] pixels, int height, int x, int width);

	/** Samples the texture with filterMode (StreamHolder.plainProgram or TextureSource.texturedProgram). */
	default void bind(FilterMode filterMode, byte check) {
		// Binding only sets the filter mode; nothing else about the texture changes.
		setFilter(filterMode, check);
	}
}
