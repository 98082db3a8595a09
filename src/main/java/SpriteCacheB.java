final class SpriteCacheB {
	/** Pixel format of GPU sprites made with the alternate (opaque) format. */
	static PixelFormat format = PixelFormat.RGB;
}
