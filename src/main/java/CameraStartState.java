/**
 * Holds one static int, speed, visible package-wide and starting at zero.
 */
final class CameraStartState {
	static int speed;
}
