/**
 * Two shared counters, flash ticks and a pending count, both starting at zero.
 */
final class FlashState {
	static int flashTicks;
	static int pendingCount;
}
