/** Monochrome font whose glyphs are held and drawn by the native sw3d library. */
final class NativeFontBatch extends TextRenderer implements NativeObject {
	/**
	 * Never assigned by Java code; nonzero marks a live native font.
	 */
	long nativeid;

	NativeFontBatch(SoftwareRasterizer renderer, TextureSource target, CameraMap metrics, IndexedSprite[] glyphs, int[] unused) {
		// The superclass gets the metrics first, then the glyphs go to native init. The last array
		// is ignored.
		super(renderer, metrics);
		init(renderer, target, glyphs);
	}

	private final native void init(SoftwareRasterizer renderer, TextureSource target, IndexedSprite[] glyphs);
	@Override final native void q(char c, int x, int y, int colour, boolean shadow);
	@Override final native void drawShadowedChar(char c, int x, int y, int colour, boolean shadow, CacheBase mask, int maskX, int maskY);
	@Override public final native void H(boolean flag);

	@Override
	protected final void finalize() {
		if (nativeid != 0L) CallbackQueue.submit((byte) 89, this);
	}
}
