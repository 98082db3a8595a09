final class CameraAngles {
	static int pitch;
	static int yaw;
}
