/** Sprite with per-pixel alpha, created and drawn by the native sw3d library. */
final class NativeAlphaBatch extends Sprite implements NativeObject {
	/**
	 * Never assigned by Java code. A nonzero value marks a live native object, and finalize checks
	 * it.
	 */
	long nativeid;

	/**
	 * Both constructors leave all setup to native calls. This one passes a position and size; the
	 * other passes ARGB pixels read from offset with the given row stride.
	 */
	NativeAlphaBatch(SoftwareRasterizer renderer, TextureSource target, int x, int y, int width, int height) {
		WA(renderer, target, x, y, width, height);
	}

	NativeAlphaBatch(SoftwareRasterizer renderer, TextureSource target, int[] argb, int offset, int stride, int width, int height) {
		f(renderer, target, argb, offset, stride, width, height);
	}

	private final native void WA(SoftwareRasterizer renderer, TextureSource target, int x, int y, int width, int height);
	private final native void f(SoftwareRasterizer renderer, TextureSource target, int[] argb, int offset, int stride, int width, int height);
	/**
	 * Every drawing and query method below is native and has no Java fallback.
	 */
	@Override final native int QA();
	@Override final native int b();
	@Override final native int AA();
	@Override final native int a();
	@Override final native void EA(int left, int top, int right, int bottom);
	@Override final native void I(int x, int y, int flags, int colour, int mode);
	@Override final native void KA(int x, int y, int w, int h, int flags, int colour, int mode);
	@Override final native void ba(int x, int y, int w, int h, int flags, int colour, int mode);
	@Override final native void GA(int x, int y, int w, int h, int dstX, int dstY);
	@Override final native void drawMasked(int x, int y, CacheBase mask, int maskX, int maskY);
	@Override final native void drawTransformed(float x1, float y1, float x2, float y2, float x3, float y3, CacheBase mask, int maskX, int maskY);
	@Override final native void sa(float x1, float y1, float x2, float y2, float x3, float y3, int flags, int colour, int mode);
	@Override public final native void H(boolean flag);

	@Override
	final void t(int textureIndex, int offset, int length) {
		throw new IllegalStateException();
	}

	@Override
	protected final void finalize() {
		if (nativeid != 0L) CallbackQueue.submit((byte) 89, this);
	}
}
