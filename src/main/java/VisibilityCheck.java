final class VisibilityCheck {
	/** True when an occluder of the current view hides the point (callers test "clear of view"). */
	static final boolean isClearAt(int x, int y, int z) {
		return ContainerType.isPointInZone(x, y, z);
	}
}
