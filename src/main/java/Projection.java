final class Projection {
	// the camera transform of the frame being drawn
	static RenderSurface projector;

	/**
	 * Projects the point height units above the ground at (worldX, worldZ) on the plane to the screen
	 * of the current toolkit (ProjectionResult.coords, -1 when off screen), as ScreenProjection does for an entity.
	 */
	static final void project(int height, int check, int sceneY, int sceneX, int plane, int worldX, int halfHeight, int halfWidth, int worldZ, byte guard) {
		// Screen y grows downwards, so ground - height is a point above the ground.
		int ground = NamedQueueEntry.getHeightAt(worldX, -1, plane, worldZ);
		ComponentDrawer.renderContext.na(worldX, ground - height, worldZ, ProjectionResult.coords);
	}
}
