/**
 * Holds one client-wide long, lastTime, zero until assigned.
 */
final class ClockState {
	static long lastTime;
}
