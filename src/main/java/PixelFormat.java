/**
 * The pixel layout of a texture: its channels, and how many there are.
 */
final class PixelFormat {
	/** The request DefinitionCache2.applyPendingRequest hands on in frame mode 1 (then clears); nothing sets it yet. */
	static Object pendingRequest;
	static final PixelFormat RGB = new PixelFormat(3);
	static final PixelFormat RGBA = new PixelFormat(4);
	/**
	 * ALPHA, LUMINANCE and DEPTH all have one channel, so tell formats apart by identity, not
	 * channelCount.
	 */
	static final PixelFormat ALPHA = new PixelFormat(1);
	static final PixelFormat LUMINANCE = new PixelFormat(1);
	static final PixelFormat LUMINANCE_ALPHA = new PixelFormat(2);
	static final PixelFormat DEPTH = new PixelFormat(1);

	final int channelCount;

	PixelFormat(int channelCount) {
		this.channelCount = channelCount;
	}
}
