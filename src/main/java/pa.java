/**
 * Console buffer with a native method H and a nativeid; when finalized with a nonzero nativeid, it
 * submits itself to CallbackQueue.
 */
final class pa extends ConsoleBuffer implements NativeObject {
    @Override
    public final native void H(boolean flag);
    long nativeid;
    @Override
    protected final void finalize() {
        if (nativeid != 0L) CallbackQueue.submit((byte) 89, this);
    }
    pa(SoftwareRasterizer rasterizer) {
        /* empty */
    }
}
