/**
 * Produces a two-byte-per-point noise texture. generatePixels sizes outputBuffer to 2 * width *
 * height * depth before generateNoise drives writePixel. writePixel stores sample * 3 >> 5 in both
 * bytes, mapping 0..255 to 0..23 (255 * 3 = 765, and 765 >> 5 = 23).
 */
final class NoiseRenderer16 extends NoiseRenderer {
	private byte[] outputBuffer;
	static Sprite[] sprites;
	static int generateCount;
	static int writeCount;

	@Override
	final void writePixel(final int index, final byte b, final byte value) {
		++NoiseRenderer16.writeCount;
		if (b != 97) {
			NoiseRenderer16.sprites = null;
		}
		final int offset = index * 2;
		final int sample = 0xFF & value;
		this.outputBuffer[offset + 0] = (byte) (sample * 3 >> 5);
		this.outputBuffer[offset + 1] = (byte) (sample * 3 >> 5);
	}

	public NoiseRenderer16() {
		super(8, 5, 8, 8, 2, 0.1f, 0.55f, 3.0f);
	}

	final byte[] generatePixels(final int width, final int check, final int depth, final int height) {
		++NoiseRenderer16.generateCount;
		this.outputBuffer = new byte[2 * (width * (height * depth))];
		this.generateNoise(depth, height, width, -23747);
		// A check of 19 or less also clears the static sprites.
		if (check <= 19) {
			clearCachedArrays(-99);
		}
		return this.outputBuffer;
	}

	public static void clearCachedArrays(final int n) {
		NoiseRenderer16.sprites = null;
		if (n != -14522) {
			clearCachedArrays(-14522);
		}
	}
}
