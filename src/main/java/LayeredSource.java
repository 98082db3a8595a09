/**
 * A loading-bar element of the loading screen: a box placed by its anchors and offsets, drawn as
 * a background colour with the loading percent filled in fillColour, and the loading message
 * drawn on it in textColor (ComponentDrawer).
 */
class LayeredSource implements RenderSource {
	/**
	 * Both anchors stay left aligned unless the layout sets them.
	 */
	CursorRegistry horizontalAnchor = CursorRegistry.leftAlign;
	CursorRegistry verticalAnchor = CursorRegistry.leftAlign;
	int offsetX;
	int offsetY;
	int width;
	int height;
	int textColor;
	int backgroundColor;
	int fillColor;

	public MenuActionUtils getType(byte guard) {
		return LightRenderTypes.layeredSourceType;
	}
}
