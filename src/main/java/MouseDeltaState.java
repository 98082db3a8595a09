/**
 * One shared timestamp, zero until the first press is sent.
 */
final class MouseDeltaState {
	/** Time of the last mouse press sent. */
	static long lastMouseTime;
}
