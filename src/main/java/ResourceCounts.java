/**
 * Holds two shared static ints, count and resyncValue, both starting at zero.
 */
final class ResourceCounts {
	static int count;
	static int resyncValue;
}
