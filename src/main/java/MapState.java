/** Draws the game scene into the component that holds it. */
final class MapState {
	/**
	 * Sets the scene viewport to the component rectangle (with black bars where the aspect needs
	 * them) and the fog distance, clipped to that rectangle.
	 */
	static void drawScene(int height, int x, int width, int y, boolean alternate, byte guard) {
		ComponentDrawer.renderContext.ca(x, y, x + width, y + height);
		ResourceCache2.adjustViewport(true, y, x, height, (byte) -112, width);
		InactivePipeline.updateViewport(-5788);
	}
}
