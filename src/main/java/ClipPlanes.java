/** Per-plane clip heights of the scene; -1000000 marks an unused plane. */
final class ClipPlanes {
	static int[] planeHeights;
}
