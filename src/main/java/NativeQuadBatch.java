/**
 * Wraps a sprite whose pixels are held by native code, built either from a rectangle through
 * native WA or from an int pixel array with offset and stride through native f. Almost every
 * Sprite operation is a native method. drawTransformed and drawMasked forward their arguments
 * unchanged to the private natives j and A. Only t is refused with IllegalStateException. finalize
 * queues the object through CallbackQueue when nativeid is nonzero.
 */
final class NativeQuadBatch extends Sprite implements NativeObject {

    /**
     * Read in this class only by finalize; a zero value means finalization queues nothing.
     */
    long nativeid;

    @Override
    final native int QA();

    @Override
    final void drawTransformed
            (float angle, float scaleX, float scaleY, float x, float y, float z,
             CacheBase cache, int tint, int flags) {
        this.j(angle, scaleX, scaleY, x, y, z, cache, tint, flags);
    }

    @Override
    protected final void finalize() {
        if (this.nativeid != 0L)
            CallbackQueue.submit((byte) 89, this);
    }

    private final native void WA
            (SoftwareRasterizer renderer, TextureSource textureSource, int x, int y, int width,
             int height);

    @Override
    final native void GA
            (int x, int y, int width, int height, int colour, int mode);

    @Override
    final native int b();

    private final native void f
            (SoftwareRasterizer renderer, TextureSource textureSource, int[] pixels, int offset, int stride,
             int width, int height);

    @Override
    final native void I(int x, int y, int width, int height, int colour);

    private final native void j
            (float angle, float scaleX, float scaleY, float x,
             float y, float z, CacheBase cache, int tint, int flags);

    @Override
    final native void ba
            (int x, int y, int width, int height, int colour, int mode,
             int flags);

    private final native void A
            (int x, int y, CacheBase cache, int tint, int flags);

    @Override
    final native int AA();

    @Override
    final native void sa
            (float angle, float scaleX, float scaleY, float x, float y,
             float z, int tint, int mode, int flags);

    @Override
    final void t(int x, int y, int z) {
        // Throws unconditionally, so t cannot be used on this sprite type; unlike the
        // indexed-colour variant, GA here is native and does not throw.
        throw new IllegalStateException();
    }

    @Override
    final native void EA(int x, int y, int width, int height);

    @Override
    public final native void H(boolean bool);

    @Override
    final native void KA
            (int x, int y, int width, int height, int colour, int mode,
             int flags);

    @Override
    final void drawMasked
            (int x, int y, CacheBase cache, int tint, int flags) {
        this.A(x, y, cache, tint, flags);
    }

    /**
     * Receives only a position and size, no pixel data, and passes them with the renderer and
     * texture source to WA.
     */
    NativeQuadBatch(SoftwareRasterizer renderer, TextureSource textureSource, int x, int y, int width, int height) {
        this.WA(renderer, textureSource, x, y, width, height);
    }

    @Override
    final native int a();

    /**
     * Receives ARGB-style int pixels read from offset with the given stride, and hands them to f;
     * no Java field is set by either constructor.
     */
    NativeQuadBatch
            (SoftwareRasterizer renderer, TextureSource textureSource, int[] pixels, int offset, int stride,
             int width, int height) {
        this.f(renderer, textureSource, pixels, offset, stride, width, height);
    }
}
