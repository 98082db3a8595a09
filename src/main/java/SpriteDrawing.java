final class SpriteDrawing {
	/** The minimap compass, drawn turned with the camera (LocationData.drawDefinitionIcon). */
	static Sprite rotatedDrawer;
}
