/** Flag cycle of the map flag marker and the frame mask test. */
final class FrameTimer {
	static int flagCycle;

	/** Whether every bit of mask is set in flags. */
	static boolean accepts(int guard, int flags, int mask) {
		return (flags & mask) == mask;
	}
}
