/**
 * Holds one shared static long time value, zero when the class loads.
 */
final class PingTimer {
	static long nextPingTime;
}
