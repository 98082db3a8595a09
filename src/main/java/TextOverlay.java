/**
 * Renderable that draws a text widget's text with the default font, aligned left, centred or right
 * by the widget's alignment. isReady always reports ready, and each method counts its calls.
 */
final class TextOverlay implements Renderable {
    private TextWidget widget;

    static final void positionWidget(int x, int y) {
        attachCalls++;
        CubeTexture.getCachedEntry(1248116640, x, y).queueValue(y + 9);
    }

    @Override
    public final boolean isReady(int i) {
        acceptCalls++;
        // Any i other than -29581 runs prepare first; the result stays true.
        if (i != -29581) prepare((byte) 127);
        return true;
    }

    @Override
    public final void prepare(byte b) {
        refreshCalls++;
        if (b > -5) positionWidget(-103,-92);
    }

    TextOverlay(TextWidget widget) {
        this.widget = widget;
    }

    @Override
    public final void draw(boolean visible, byte b) {
        if (visible) {
            TextRenderer textRenderer = Fonts.defaultFont;
            int x = widget.font.computeY(LogicalViewportSize.initialCapacity, -26620, 12) + widget.xOffset;
            int y = widget.alignment.computeX(LogicalViewport.defaultWidth, 0, 65535) + widget.yOffset;

            // Alignments are compared by identity, so an alignment other than these three draws
            // nothing.
            if (widget.alignment == CursorRegistry.leftAlign)
                textRenderer.drawText(widget.text, -104, y,widget.textColor, x, widget.shadowColor);
            else if (CursorRegistry.centerAlign == widget.alignment)
                textRenderer.drawShadowCentered(y, widget.shadowColor, widget.text,x, widget.textColor, -28812);
            else if (widget.alignment == CursorRegistry.rightAlign)
                textRenderer.drawRightAligned(widget.text,widget.shadowColor, x, y, (byte) 123, widget.textColor);
        }

        drawCalls++;
        // Any b from -13 up drops the widget after drawing, leaving this overlay without one for
        // later calls.
        if (b >= -13) widget = null;
    }

    static int attachCalls;
    static int acceptCalls;
    static int refreshCalls;
    static int drawCalls;
}
