/**
 * Two shared counters, frame and update count, both starting at zero.
 */
final class FrameCounter {
	static int frame;
	static int updateCount;
}
