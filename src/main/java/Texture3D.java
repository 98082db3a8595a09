/*
 * Uploads a single-level 3D texture from a byte array in one GL call. It also carries static
 * helpers: one sets two wall decorations on a scene tile, another drops its static arrays.
 */
import jaggl.OpenGL;

final class Texture3D extends Texture implements VolumeTextureHandle {

    private int width;

    static int idleCount = 0;

    private int height;

    private int depth;

    static {
        unusedCount = 0;
        scratchBuffer = new int[1000];
        lookupTable = (new int[]{4, 4, 1, 2, 6, 4, 2, 45, 2, 2, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0});
    }

    static final void setSecondaryTiles(int x, int y, int level, WallDecoration overlayA, WallDecoration overlayB) {
        SceneTile tile = SceneTileLookup.getTile(x, y, level);
        // When no tile exists at the position, the decorations are not stored.
        if (tile != null) {
            tile.wallDecor = overlayA;
            tile.wallDecorAlt = overlayB;
        }
    }

    Texture3D(GlToolkit renderer, PixelFormat pixelFormat, int width, int height, int depth, byte[] data) {
        // No mipmaps are built, and the texel count width * height * depth sizes the memory
        // estimate in Texture.
        super(renderer, 32879, pixelFormat, BlendMode.blendB1, height * (width * depth), false);
        this.width = width;
        this.depth = depth;
        this.height = height;
        renderer.bindTexture(this, -2);
        // Pixel store parameter 3317 is set to 1 only around this upload, then set to 4
        // afterwards.
        OpenGL.glPixelStorei(3317, 1);
        OpenGL.glTexImage3Dub(glTarget, 0, getInternalFormat(-17641), this.width, this.height, this.depth, 0,
                FormatConverter.toGLFormat(-111, pixelFormat), 5121, data, 0);
        OpenGL.glPixelStorei(3317, 4);
    }

    public static void releaseRouteArrays(byte b) {
        if (b > -93) {
            releaseRouteArrays((byte) -93);
        }
        scratchBuffer = null;
        tempArray = null;
        lookupTable = null;
        // This nulls Texture3D's own static incomingPacket, which hides the field of the same name
        // declared in Texture.
        incomingPacket = null;
    }

    static int[] lookupTable;

    static int[] scratchBuffer;

    static IncomingPacket incomingPacket;

    static int[] tempArray;

    static int unusedCount;

}
