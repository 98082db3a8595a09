/**
 * Holds one static int, segment, visible package-wide and starting at zero.
 */
final class CameraPathCursor {
	static int segment;
}
