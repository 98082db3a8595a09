/**
 * Holds one static boolean, locked, shared client-wide; it starts false until some code sets it.
 */
final class CursorLock {
	static boolean locked;
}
