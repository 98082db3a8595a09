/**
 * Holds one client-wide long, timeOffset, zero until assigned.
 */
final class ClockOffset {
	static long timeOffset;
}
