/** Draws a world map element's label (the lines split into TextWrap.lines) centred on it. */
final class MapLabelRenderer {
	static void drawLabel(int labelWidth, int lineCount, DisplayTarget toolkit, WorldMapElementDefinition element, OverlayState entry,
			int labelY, TextureCache2 font, boolean shadow) {
		// The first baseline sits one base height below labelY. Each further line goes down one
		// line height.
		int y = labelY + font.getBaseHeight();
		for (int line = 0; line < lineCount; line++) {
			// Lines centre on entry.endX. shadow picks 0, otherwise -1.
			font.renderer.drawShadowCentered(entry.endX, shadow ? 0 : -1, TextWrap.lines[line], y, 0xffffff, -1);
			y += font.getLineHeight();
		}
	}
}
