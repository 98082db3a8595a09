import jaggl.OpenGL;

/**
 * A cube map (GL_TEXTURE_CUBE_MAP) in byte RGBA. faces must hold six arrays of size*size packed
 * pixels each.
 */
final class CubeTexture extends Texture implements CubeTextureHandle {

    CubeTexture(GlToolkit renderer, int size, boolean mipmaps, int[][] faces) {
        super(renderer, 34067, PixelFormat.RGBA, BlendMode.blendB1, 6 * (size * size), mipmaps);
        renderer.bindTexture(this, -2);
        if (!mipmaps) {
            for (int face = 0; face < 6; face++) {
                // 34069 + face walks GL_TEXTURE_CUBE_MAP_POSITIVE_X through NEGATIVE_Z, so the
                // faces array order must match.
                OpenGL.glTexImage2Di(face + 34069, 0, getInternalFormat(-17641), size, size, 0,
                        FormatConverter.toGLFormat(-120, pixelFormat), renderer.intPixelType, faces[face], 0);
            }
        } else {
            for (int face = 0; face < 6; face++) {
                generateIntMipmaps(faces[face], size, size, face + 34069, -7441);
            }
        }
    }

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

    /** The queued client event for (low, high): the one ClientEvent.getCachedEntry keeps. */
    static final ClientEvent getCachedEntry(int i, int low, int high) {
        cubeCallCount++;
        return ClientEvent.getCachedEntry(i, low, high);
    }

}
