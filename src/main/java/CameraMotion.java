/**
 * Holds one static float, yawSpeed, visible across the package.
 */
final class CameraMotion {
	static float yawSpeed;
}
