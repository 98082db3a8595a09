final class ScreenProjection {
	/**
	 * Projects the point height units above the ground under the entity to the screen of the
	 * current toolkit (ProjectionResult.coords, -1 when off screen).
	 */
	static final void project(int sceneX, int height, int sceneY, int check, int halfHeight, Mobile entity, int halfWidth) {
		// The ground height is taken at the entity's own position. sceneX, sceneY, check,
		// halfHeight and halfWidth are not read.
		int ground = NamedQueueEntry.getHeightAt(entity.worldX, -1, entity.z, entity.worldZ);
		// Height is subtracted because a smaller y is higher. ComponentDrawer.renderContext must
		// be set.
		ComponentDrawer.renderContext.na(entity.worldX, ground - height, entity.worldZ, ProjectionResult.coords);
	}

	// Projects the top of an entity of the given size (tiles) into ProjectionResult.coords.
	static final void createCameraRelativePosition(int size, int check, Mobile entity) {
		// Each tile of size above 1 adds 64: size 1 adds 0 and size 3 adds 128.
		project(0, entity.getDefaultHeight(-124) + (size - 1) * 64, 0, check, 0, entity, 0);
	}
}
