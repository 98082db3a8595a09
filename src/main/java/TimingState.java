/**
 * Holds one shared time value, lastTime, which starts at zero.
 */
final class TimingState {
	static long lastTime;
}
