final class AreaVisibility {
	/**
	 * True when an occluder hides the whole area: all four outer corners, at ground height and
	 * height above it, are hidden.
	 */
	static final boolean isAreaOccluded(int plane, int minX, int maxX, int minY, int maxY, int height) {
		SceneRenderer ground = SceneRendererArray.renderers[plane];
		int shift = SceneScale.tileShift;
		int[] xs = {minX, maxX + 1, maxX + 1, minX};
		int[] ys = {minY, minY, maxY + 1, maxY + 1};
		for (int i = 0; i < 4; i++) {
			// Each corner is pulled one unit inward, so it tests a point inside the area, not on
			// the shared tile edge.
			int x = (xs[i] << shift) + (i == 0 || i == 3 ? 1 : -1);
			int z = (ys[i] << shift) + (i < 2 ? 1 : -1);
			int y = ground.getTileLevel(xs[i], ys[i]);
			// Any corner that is visible, at ground level or height above it, makes the area count
			// as visible. Up is smaller y.
			if (!VisibilityCheck.isOccluded(x, y, z) || !VisibilityCheck.isOccluded(x, y - height, z))
				return false;
		}
		return true;
	}
}
