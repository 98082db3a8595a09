/** The camera value last applied by a camera state change. */
final class CameraController {
	static int value;

	/**
	 * Only stores the value; nothing is applied to the camera here.
	 */
	static void apply(int newValue) {
		value = newValue;
	}
}
