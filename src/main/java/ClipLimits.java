/** Per-plane clip bounds (max x) of the scene, and the bottom of the clip rectangle. */
final class ClipLimits {
	static int[] clipMaxX;
	static int bottom;
}
