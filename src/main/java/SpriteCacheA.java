final class SpriteCacheA {
	/** Pixel format of GPU sprites (with alpha). */
	static PixelFormat format = PixelFormat.RGBA;
	/** The p11_full font (GpuSprite.loadSpriteSets). */
	static TextRenderer spriteSetStateA;
}
