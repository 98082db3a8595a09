/**
 * Builds a text renderer on top of TextRenderer whose drawing is done by native methods. The
 * constructor flattens the supplied IndexedSprite fonts into parallel per-font arrays and hands
 * them, with one palette, to native wa. drawShadowedChar forwards its eight arguments unchanged
 * and in the same order to native MA. finalize queues the object through CallbackQueue only when
 * nativeid is nonzero.
 */
final class NativeGlyphBatch extends TextRenderer implements NativeObject {
    long nativeid;

    @Override
    final void drawShadowedChar
            (char c, int x, int y, int rgb, boolean systemColour, CacheBase shader, int yOffset, int xOffset) {
        this.MA(c, x, y, rgb, systemColour, shader, yOffset, xOffset);
    }

    @Override
    protected final void finalize() {
        if (nativeid != 0L)
            CallbackQueue.submit((byte) 89, this);
    }

    NativeGlyphBatch
            (SoftwareRasterizer renderer, TextureSource textureSource, CameraMap destinationBuffer,
             IndexedSprite[] fonts, Sprite[] images) {
        super(renderer, destinationBuffer);
        byte[][] pixelData = new byte[fonts.length][];
        int[] pitches = new int[fonts.length];
        int[] widths = new int[fonts.length];
        int[] heights = new int[fonts.length];
        int[] yOffsets = new int[fonts.length];

        // Slot n of every array comes from fonts[n]: pitches takes width, widths takes height,
        // heights takes offsetX and yOffsets takes offsetY, and wa receives the arrays in that
        // order.
        for (int index = 0; index < fonts.length; index++) {
            pixelData[index] = fonts[index].pixels;
            pitches[index] = fonts[index].width;
            widths[index] = fonts[index].height;
            heights[index] = fonts[index].offsetX;
            yOffsets[index] = fonts[index].offsetY;
        }
        // Only fonts[0] supplies the palette, so every font is passed with that single palette; an
        // empty fonts array throws ArrayIndexOutOfBoundsException here because the loop never
        // runs.
        this.wa(renderer, textureSource, pixelData, fonts[0].palette, pitches, widths, heights, yOffsets);
    }

    @Override
    final native void q(char c, int x, int y, int rgb, boolean systemColour);

    private final native void MA
            (char c, int x, int y, int rgb, boolean systemColour, CacheBase cursor, int shaderColour, int pitch);

    private final native void wa
            (SoftwareRasterizer renderer, TextureSource textureSource, byte[][] pixelData, int[] palette,
             int[] pitches, int[] widths, int[] heights, int[] yOffsets);

    @Override
    public final native void H(boolean bool);

}
