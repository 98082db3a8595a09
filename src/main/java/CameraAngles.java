final class CameraAngles {
	static int yaw;
}
