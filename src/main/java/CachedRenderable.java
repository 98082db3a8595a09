/**
 * An image made into a GL texture: a GL_TEXTURE_2D (3553) or GL_TEXTURE_RECTANGLE (34037) of its
 * own size, or, where the size must be a power of two, a 2D texture of the larger power-of-two
 * size holding the image in its top-left corner.
 */
final class CachedRenderable {
	final Texture texture;

	CachedRenderable(GlToolkit toolkit, int target, int width, int height, boolean mipmaps, int[] pixels) {
		// Any target other than 34037 builds a 2D texture.
		texture = target == 34037 ? new TextureRectangle(toolkit, width, height, pixels, 0, 0) : new Texture2D(toolkit, width, height, mipmaps, pixels, 0, 0);
	}

	CachedRenderable(GlToolkit toolkit, int width, int height, int textureWidth, int textureHeight, int[] pixels) {
		// textureWidth and textureHeight must be at least width and height. Padding right and
		// below stays 0; e.g. 100x60 into 128x64 copies 60 rows of 100 pixels.
		int[] padded = new int[textureWidth * textureHeight];
		for (int row = 0; row < height; row++)
			System.arraycopy(pixels, row * width, padded, row * textureWidth, width);
		texture = new Texture2D(toolkit, textureWidth, textureHeight, false, padded, 0, 0);
	}
}
