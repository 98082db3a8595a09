/** Filter of a sprite drawn texel for pixel (GpuSprite). */
final class StreamHolder {
	/**
	 * The point-sampled counterpart of TextureSource.texturedProgram.
	 */
	static FilterMode plainProgram = FilterMode.POINT;
}
