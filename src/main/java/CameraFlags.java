/**
 * Keeps one static boolean, flipped, which starts false until set.
 */
final class CameraFlags {
	static boolean flipped;
}
