/**
 * Wraps an indexed-colour sprite whose pixels are held by native code. The constructor passes a
 * palette, an index byte array with its offset and stride, and the size to native W, and most
 * Sprite operations are declared native. drawMasked and drawTransformed forward their arguments to
 * the private natives ya and U, while t and GA throw IllegalStateException. finalize queues the
 * object through CallbackQueue when nativeid is nonzero.
 */
final class NativeLineBatch extends Sprite implements NativeObject {
    /**
     * Read in this class only by finalize; while it stays zero, finalization queues nothing.
     */
    long nativeid;

    private final native void ya(int x, int y, CacheBase cache, int tint, int flags);

    @Override
    final void drawMasked(int x, int y, CacheBase cache, int tint, int flags) {
        this.ya(x, y, cache, tint, flags);
    }

    @Override
    final native void I(int x, int y, int width, int height, int colour);

    @Override
    final native void sa
            (float angle, float scaleX, float scaleY, float x, float y, float z, int tint, int mode, int flags);

    @Override
    final native int b();

    @Override
    final native void KA
            (int x, int y, int width, int height, int colour, int mode, int flags);

    @Override
    final void drawTransformed(float angle, float scaleX, float scaleY, float x, float y, float z,
                               CacheBase cache, int tint, int flags) {
        this.U(angle, scaleX, scaleY, x, y, z, cache, tint, flags);
    }

    private final native void W
            (SoftwareRasterizer renderer, TextureSource textureSource, int[] palette, byte[] indices, int offset,
             int stride, int width, int height);

    @Override
    final native int QA();

    @Override
    public final native void H(boolean bool);

    @Override
    final native int a();

    @Override
    final native int AA();

    @Override
    final void t(int x, int y, int z) {
        // Throws unconditionally, so a caller reaching t through a Sprite reference fails at once
        // instead of drawing.
        throw new IllegalStateException();
    }

    @Override
    protected final void finalize() {
        if (nativeid != 0L)
            CallbackQueue.submit((byte) 89, this);
    }

    /**
     * No Java field is set here; every constructor argument goes straight to W, so the sprite's
     * contents depend entirely on that native call.
     */
    NativeLineBatch
            (SoftwareRasterizer renderer, TextureSource textureSource, int[] palette, byte[] indices, int offset,
             int stride, int width, int height) {
        this.W(renderer, textureSource, palette, indices, offset, stride, width, height);
    }

    private final native void U
            (float angle, float scaleX, float scaleY, float x, float y, float z, CacheBase cache, int tint,
             int flags);

    @Override
    final native void EA(int x, int y, int width, int height);

    @Override
    final void GA(int x, int y, int width, int height, int colour, int mode) {
        // Like t, GA is refused for this sprite type by throwing unconditionally.
        throw new IllegalStateException();
    }

    @Override
    final native void ba
            (int x, int y, int width, int height, int colour, int mode, int flags);

}
