import jaggl.OpenGL;

final class Texture extends LinkedNode {
	int slot;

	static byte[][] byteArrays;

	static Sprite[] sprites;

	static int updateCount;

	static int copyCount;

	static char[] reservedChars = {'[', ']', '#'};

	static boolean active;

	int index;

	static int mipmapCount;

	static {
		byteArrays = new byte[1000][];
		active = false;
	}

	/**
	 * Uploads float data at mip levels level, level+1, …, halving each side until the smaller side
	 * reaches 1. A 4x2 texture gives levels 4x2 and 2x1. Positive sizes must be powers of two.
	 * From the third level on, data is reused as scratch and overwritten.
	 */
	static final void buildMipmaps(int height, int width, int internalFormat, float[] data, int format
			, int target, int level) {
		mipmapCount++;
		if ((0 < width) && (!MathUtils.isPowerOfTwo(width, (byte) -99))) {
			throw new IllegalArgumentException("");
		}
		if ((0 < height) && (!MathUtils.isPowerOfTwo(height, (byte) -101))) {
			throw new IllegalArgumentException("");
		}
		int components = TextureFormat.getComponentCount(format, -6411);
		int mipLevel = level;
		int minSize;
		if (height <= width) {
			minSize = height;
		} else {
			minSize = width;
		}
		int halfWidth = width >> 1;
		int halfHeight = height >> 1;
		float[] src = data;
		float[] dst = new float[halfWidth * halfHeight * components];
		for (;;) {
			OpenGL.glTexImage2Df(target, mipLevel, internalFormat, width, height, 0, format, 5126
					, src, 0);
			if (minSize <= 1) {
				break;
			}
			int rowStride = width * components;
			// Box-filter each 2x2 block of the current level into the next one
			for (int component = 0; components > component; component++) {
				int out = component;
				int top = component;
				int bottom = rowStride + component;
				for (int y = 0; halfHeight > y; y++) {
					for (int x = 0; halfWidth > x; x++) {
						// Each += advances past the pixel just read, so the sum covers two
						// horizontal neighbours in each of the two rows.
						float f = (src[top] + src[top
								+= components] + src[bottom]
								+ src[bottom += components]);
						top += components;
						bottom += components;
						dst[out] = f * 0.25F;
						out += components;
					}
					// Skips the row already read as bottom, since each output row uses two input
					// rows.
					top += rowStride;
					bottom += rowStride;
				}
			}
			// Swapping buffers works because every later level is smaller than the first dst.
			float[] swap = dst;
			dst = src;
			width = halfWidth;
			height = halfHeight;
			src = swap;
			minSize >>= 1;
			halfHeight >>= 1;
			halfWidth >>= 1;
			mipLevel++;
		}
	}

	public static void release(int guard) {
		reservedChars = null;
		sprites = null;
		byteArrays = null;
		if (guard != -1) {
			sprites = null;
		}
	}

	static final byte[] copyBytes(byte guard, byte[] src) {
		copyCount++;
		if (src == null) {
			return null;
		}
		byte[] dst = new byte[src.length];
		ArrayUtils.copyBytes(src, 0, dst, 0, src.length);
		if (guard != 0) {
			return null;
		}
		return dst;
	}

	static final void refreshTextures(int guard) {
		updateCount++;
		if (guard < 12) {
			buildMipmaps(-105, 77, 94, null, 93, -48, -43);
		}
		ClientScript.handler.update(false);
	}

	Texture(int slot, int index) {
		this.slot = slot;
		this.index = index;
	}
}
