/**
 * Holds one shared static int, ticks, which starts at zero until set.
 */
final class SessionTimeout {
	static int ticks;
}
