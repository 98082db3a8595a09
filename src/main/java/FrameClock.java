/** Game ticks that passed since the previous frame (interface animations advance by it). */
final class FrameClock {
	static int flags;
}
