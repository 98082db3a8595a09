final class GameClock {
	// Game cycles since start, one per tick.
	static int defaultCounter;
}
