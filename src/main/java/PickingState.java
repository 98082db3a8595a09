/** True while the scene is being picked with the mouse. */
final class PickingState {
	/**
	 * Static, so one flag serves the whole client; it starts false.
	 */
	static boolean pickingActive;
}
