final class CameraOffsets {
	static int cameraXOffset;
}
