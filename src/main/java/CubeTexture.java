/*
 * Builds a cube-map texture from six square faces of packed int pixels, uploading each face as one
 * level or through the inherited int mipmap chain, and keeps a static cache of ClientEvent entries
 * keyed by two ints.
 */
import jaggl.OpenGL;

final class CubeTexture extends Texture implements CubeTextureHandle {

    CubeTexture(GlToolkit renderer, int size, boolean mipmaps, int[][] faces) {
        // baseSize counts texels over all six faces; size 64 gives 6 * 4096 = 24576.
        super(renderer, 34067, PixelFormat.RGBA, BlendMode.blendB1, 6 * (size * size), mipmaps);
        renderer.bindTexture(this, -2);
        if (!mipmaps) {
            for (int face = 0; face < 6; face++) {
                OpenGL.glTexImage2Di(face + 34069, 0, getInternalFormat(-17641), size, size, 0,
                        FormatConverter.toGLFormat(-120, pixelFormat), renderer.intPixelType, faces[face], 0);
            }
        } else {
            for (int face = 0; face < 6; face++) {
                // Mode -7441 is the only mode in which generateIntMipmaps uploads, and the RGBA
                // format passed above passes its format check.
                generateIntMipmaps(faces[face], size, size, face + 34069, -7441);
            }
        }
    }

    /**
     * Allocated with 50 entries in the static block; releaseRouteY sets it to null.
     */
    static int[] routeY;

    public static void releaseRouteY(int i) {
        routeY = null;
        if (i > -48) {
            routeY = null;
        }
    }

    static int cubeCallCount;

    static {
        routeY = new int[50];
    }

    static final ClientEvent getCachedEntry(int i, int low, int high) {
        cubeCallCount++;
        // The key puts high in the upper 32 bits and low below it; high 3 and low 5 give
        // 0x300000005.
        ClientEvent entry = (ClientEvent) CachedTileDecoration.entryCache.get(i ^ 0x4a64bfa6, (long) high << 32 | low);
        if (i != 1248116640) {
            getCachedEntry(1248116640, 47, 34);
        }
        if (entry == null) {
            // On a miss, a new entry is built and stored under its uid, so later lookups for the
            // same pair find it.
            entry = new ClientEvent(high, low);
            CachedTileDecoration.entryCache.put(entry.uid, 111, entry);
        }
        return entry;
    }

}
