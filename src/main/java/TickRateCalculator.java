final class TickRateCalculator {
	/** Ticks per second for a tick of intervalMicros microseconds (rounded). */
	static int compute(int intervalMicros, int guard) {
		// Adding half the interval rounds to nearest: 20000 gives 1010000 / 20000 = 50. An
		// interval of 0 throws ArithmeticException.
		return (1000000 + intervalMicros / 2) / intervalMicros;
	}
}
