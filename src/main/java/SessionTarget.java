/**
 * Holds one shared static int, index, which starts at zero until set.
 */
final class SessionTarget {
	static int index;
}
