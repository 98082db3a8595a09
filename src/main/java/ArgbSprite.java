/** Software sprite with per-texel alpha. */
final class ArgbSprite extends SpriteImage {
	ArgbSprite(SoftwareDisplayTarget toolkit, int[] argb, int width, int height) {
		super(toolkit, width, height);
		// Uses argb as given, without copying, so setTexel writes into the caller's array.
		pixels = argb;
	}

	/** Copies width x height texels from argb starting at offset, rows stride apart. */
	ArgbSprite(SoftwareDisplayTarget toolkit, int[] argb, int offset, int stride, int width, int height) {
		this(toolkit, copy(argb, offset, stride, width, height, false), width, height);
	}

	static int[] copy(int[] src, int offset, int stride, int width, int height, boolean opaque) {
		// The copy packs rows to width, dropping the source stride.
		int[] out = new int[width * height];
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++) {
				int p = src[offset + y * stride + x];
				// With opaque set, non-zero texels get full alpha and 0 stays transparent. For
				// example 0x123456 becomes 0xff123456.
				out[y * width + x] = opaque ? (p == 0 ? 0 : 0xff000000 | p) : p;
			}
		return out;
	}

	@Override
	final int texel(int index) {
		return pixels[index];
	}

	@Override
	final void setTexel(int index, int argb) {
		pixels[index] = argb;
	}
}
