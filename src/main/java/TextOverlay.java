final class TextOverlay implements WidgetHandler {
    private TextWidget widget;

    static final void positionWidget(int x, int y) {
        attachCalls++;
        // The widget is positioned 9 units below y.
        WidgetLookup.find(1248116640, x, y).setPosition(y + 9);
    }

    @Override
    public final boolean shouldRedraw(int i) {
        acceptCalls++;
        // Any argument other than -29581 ticks first; the method still always returns true.
        if (i != -29581) tick((byte) 127);
        return true;
    }

    @Override
    public final void tick(byte b) {
        refreshCalls++;
        if (b > -5) positionWidget(-103,-92);
    }

    TextOverlay(TextWidget widget) {
        this.widget = widget;
    }

    @Override
    public final void draw(boolean visible, byte b) {
        if (visible) {
            TextRenderer textRenderer = TextRendererHolder.textRenderer;
            int x = widget.font.measure(LogicalViewportSize.sizeValue, -26620, 12) + widget.xOffset;
            int y = widget.alignment.clamp(LogicalViewport.viewportWidth, 0, 65535) + widget.yOffset;

            if (widget.alignment == ObjectDefinitionLoader.alignFirst)
                textRenderer.drawTextAt(widget.text, -104, y,widget.maxWidth, x, widget.lineHeight);
            else if (AlignHolder.alignSecond == widget.alignment)
                textRenderer.drawTextCenter(y, widget.lineHeight, widget.text,x, widget.maxWidth, -28812);
            else if (widget.alignment == TextAlignHolder.alignThird)
                textRenderer.drawTextRight(widget.text,widget.lineHeight, x, y, (byte) 123, widget.maxWidth);
        }

        drawCalls++;
        // Any b of -13 or above drops the widget, so a later visible draw throws
        // NullPointerException.
        if (b >= -13) widget = null;
    }

    static int attachCalls;
    static int acceptCalls;
    static int refreshCalls;
    static int drawCalls;
}
