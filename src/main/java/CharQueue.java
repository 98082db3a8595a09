/**
 * Holds one static int, count, visible package-wide and starting at zero.
 */
final class CharQueue {
	static int count;
}
