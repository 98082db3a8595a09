/**
 * Abstract drawing surface whose subclasses supply every operation, including copySurface and
 * writeRegion. It also holds two statics: a shared float and an IncomingPacket created when the
 * class loads. clearPacket sets that packet to null whatever its argument is.
 */
abstract class RenderSurface {
    abstract void S(int i);
    static float sharedFloat;
    abstract void GA(int i, int j, int k);
    public static void clearPacket(int i) {
        incomingPacket = null;
        if (i != 79) incomingPacket = null;
    }
    abstract void la(RenderSurface surface);
    abstract void G(int i, int j, int k);
    abstract void XA(int i);
    abstract void R(int i, int j, int k, int[] values);
    abstract void ra(int i);
    abstract void a(int i);
    abstract void pa(int i, int j, int k, int l, int m, int n);
    static IncomingPacket incomingPacket = new IncomingPacket(79, -2);
    public RenderSurface() {
        /* empty */
    }
    abstract void P(int i);
    abstract RenderSurface copySurface();
    abstract void writeRegion(int i, int j, int k, int[] values);
    abstract void O(int[] values);
    abstract void Y();
}
