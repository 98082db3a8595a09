/**
 * Holds one static int, state, visible package-wide and starting at zero.
 */
final class CameraSpeedTarget {
	static int state;
}
