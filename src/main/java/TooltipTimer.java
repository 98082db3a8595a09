/**
 * Holds a shared tick count that starts at zero and can change.
 */
final class TooltipTimer {
	static int ticks;
}
