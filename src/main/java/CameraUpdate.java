/**
 * Set when the camera angles changed and the camera must be updated.
 */
final class CameraUpdate {
	static boolean pending;
}
