/**
 * A text element of the loading screen: its text, colours and placement. alignment places it
 * across the screen and font down it (TextOverlay computes the horizontal position as y and the
 * vertical one as x, each plus the offset of the same name).
 */
final class TextWidget implements RenderSource {
	String text;
	CursorRegistry alignment;
	CursorRegistry font;
	int xOffset;
	int yOffset;
	int textColor;
	/** Colour of the text's shadow, -1 for none. */
	int shadowColor;

	public final MenuActionUtils getType(byte guard) {
		// Every text widget reports the same overlay type.
		return LightRenderTypes.textOverlayType;
	}
}
