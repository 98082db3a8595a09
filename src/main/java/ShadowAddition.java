/**
 * Adds a block of shadow bytes into a shadow buffer (byte sums wrap modulo 256, like the
 * subtraction in TextureCache.subtractBlock).
 */
final class ShadowAddition {
	private ShadowAddition() {
	}

	/**
	 * Adds width by height bytes of src (from srcPos, srcSkip bytes between rows) into dest (from
	 * destPos, destSkip bytes between rows).
	 */
	static final void addBlock(byte[] dest, int height, byte[] src, int destPos, int srcPos, int srcSkip, int width,
			byte check, int destSkip) {
		for (int y = 0; y < height; y++) {
			// Each row adds width bytes, then skips srcSkip and destSkip bytes, so the two buffers
			// can have different strides. Example: width 4 and destSkip 60 give a 64-byte
			// destination row. The sum wraps: 200 + 100 stores 44.
			for (int x = 0; x < width; x++)
				dest[destPos++] += src[srcPos++];
			srcPos += srcSkip;
			destPos += destSkip;
		}
	}
}
