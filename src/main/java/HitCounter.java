/**
 * A single shared static count, starting at zero.
 */
final class HitCounter {
	static int hitCount;
}
