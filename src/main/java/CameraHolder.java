/**
 * Keeps one static CameraZoom, cameraZoom, which starts as null.
 */
final class CameraHolder {
	static CameraZoom cameraZoom;
}
