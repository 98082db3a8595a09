final class LinkRenderer {
	/**
	 * Draws the link line from source to target at half their heights; it fades out over the
	 * last 20 of the source's link cycles.
	 */
	static final void draw(Mobile target, int sceneY, int width, int height, int sceneX, Mobile source, int counter, int check, int left, int top) {
		if (counter <= 0) {
			return;
		}
		// Both ends are projected at half the mobile's height, with half the view size as the
		// screen centre.
		ScreenProjection.project(sceneX, source.getDefaultHeight(-124) / 2, sceneY, check, height >> 1, source, width >> 1);
		int fromX = ProjectionResult.coords[0];
		int fromY = ProjectionResult.coords[1];
		ScreenProjection.project(sceneX, target.getDefaultHeight(-124) / 2, sceneY, check, height >> 1, target, width >> 1);
		int toX = ProjectionResult.coords[0];
		int toY = ProjectionResult.coords[1];
		// A negative x from the projection for either end skips the line.
		if (fromX < 0 || toX < 0) {
			return;
		}
		// Alpha is full from 20 up and falls linearly below that. For example, a counter of 10
		// gives 10 * 255 / 20 = 127.
		int alpha = counter >= 20 ? 255 : counter * 255 / 20;
		// The alpha goes in the top byte above yellow 0xffff00.
		ComponentDrawer.renderContext.drawPixelLine(left + fromX, top + fromY, left + toX, top + toY, alpha << 24 | 0xffff00, 1, 1);
	}
}
