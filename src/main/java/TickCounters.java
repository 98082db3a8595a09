/**
 * Holds one shared static int, flags, which starts at zero.
 */
final class TickCounters {
	static int flags;
}
