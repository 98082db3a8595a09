/**
 * Keeps one static int, cameraY, which starts at zero until set.
 */
final class CameraFocus {
	static int cameraY;
}
