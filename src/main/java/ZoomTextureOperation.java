/** Camera zoom eased towards its target each update. */
final class ZoomTextureOperation {
	static float cameraZoom;
}
