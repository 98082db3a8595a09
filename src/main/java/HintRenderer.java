/** Places a tile hint arrow: projects its world position to the view into HintOffsets.offsets (-1 when off screen). */
final class HintRenderer {
	/**
	 * The point height units above the ground at (worldX, worldZ) on plane (the hint's iconHeight)
	 * is projected by the current toolkit; the result is already relative to the view.
	 */
	static final void drawHint(byte guard, int height, int worldZ, int worldX, int viewX, int halfWidth, int plane, int viewY, int halfHeight) {
		// Ground height on the hint's own plane, so the arrow follows the terrain under it.
		int ground = NamedQueueEntry.getHeightAt(worldX, -1, plane, worldZ);
		// Subtracting puts the point above the ground, because up is the negative y direction
		// here.
		ComponentDrawer.renderContext.na(worldX, ground - height, worldZ, ProjectionResult.coords);
		// Copied out because the next projection overwrites the shared ProjectionResult.coords.
		HintOffsets.offsets[0] = ProjectionResult.coords[0];
		HintOffsets.offsets[1] = ProjectionResult.coords[1];
	}
}
