final class CameraOrientation {
	static int cameraYaw;
}
