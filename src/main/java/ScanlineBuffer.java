final class ScanlineBuffer {
	static int[][] blendedFaceA = ShapeFaceSides.faces(0);
	static int[] edges = new int[4096];

	/**
	 * True when an occluder hides the wall of the given side bits on the tile: both ends of the
	 * wall at the ground and one tile above it are hidden. Corner walls test the tile's centre
	 * line.
	 */
	static final boolean isWallOccluded(byte plane, short tileX, short tileY, int type) {
		// plane indexes the ground of that level, so SceneRendererArray.renderers must be set for
		// a scene.
		SceneRenderer ground = SceneRendererArray.renderers[plane];
		int size = SceneScale.tileSize;
		// Tiles are converted to fine units by the shift. With a shift of 9, tileX 3 becomes 1536.
		int x0 = tileX << SceneScale.tileShift, z0 = tileY << SceneScale.tileShift;
		int ax = x0, az = z0, bx = x0, bz = z0;
		// Type 1 is the edge from (x0, z0) to (x0, z0 + size).
		if (type == 1) {
			bz += size;
		} else if (type == 2) {
			// Type 2 is the edge along z0 + size, from x0 to x0 + size.
			az += size;
			bx += size;
			bz += size;
		} else if (type == 4) {
			// Type 4 is the edge along x0 + size, from z0 to z0 + size.
			ax += size;
			bx += size;
			bz += size;
		} else if (type == 8) {
			// Type 8 is the edge along z0, from x0 to x0 + size.
			bx += size;
		} else {
			// Any other type, such as the corner value 16, tests the line through the tile's
			// middle on x, from z0 to z0 + size.
			ax += size >> 1;
			bx += size >> 1;
			bz += size;
		}
		// Both ends are tested at the ground height y and again at y - size, one tile higher.
		int y = ground.getTileLevel(tileX, tileY);
		// All four points must be hidden. The first visible point ends the test with false.
		return VisibilityCheck.isOccluded(ax, y, az) && VisibilityCheck.isOccluded(bx, y, bz)
				&& VisibilityCheck.isOccluded(ax, y - size, az) && VisibilityCheck.isOccluded(bx, y - size, bz);
	}
}
