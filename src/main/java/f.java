/**
 * The constructor passes the rasterizer, texture source, size, pixels and palette to the native
 * ba, and H is also native. When finalized with a non-zero nativeid, the object submits itself to
 * CallbackQueue.
 */
final class f extends CacheBase implements Callback {

    long nativeid;

    @Override
    public final native void H(boolean active);

    f(SoftwareRasterizer rasterizer, TextureSource textureSource, int width, int height, int[] pixels, int[] palette) {
        ba(rasterizer, textureSource, width, height, pixels, palette);
    }

    private final native void ba(
    		SoftwareRasterizer rasterizer, TextureSource textureSource, int width, int height,
            int[] pixels, int[] palette);

    @Override
    protected final void finalize() {
        if (this.nativeid != 0L) {
            CallbackQueue.submit(
                    (byte) 89,
                    this);
        }
    }
}
