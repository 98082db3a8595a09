/**
 * Holds a flag that client.resetMouseCameraDrag clears, together with the pitch flag and both turn
 * speeds.
 */
final class YawInput {
	static boolean active;
}
