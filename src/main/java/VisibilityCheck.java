final class VisibilityCheck {
	/** True when an occluder of the current view hides the point. */
	static final boolean isOccluded(int x, int y, int z) {
		return ContainerType.isPointOccluded(x, y, z);
	}
}
