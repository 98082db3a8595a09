/**
 * Holds one static boolean, moved, visible package-wide and starting false.
 */
final class CameraMoveFlag {
	static boolean moved;
}
