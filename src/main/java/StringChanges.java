/**
 * Holds one shared static int, count, which starts at zero.
 */
final class StringChanges {
	static int count;
}
