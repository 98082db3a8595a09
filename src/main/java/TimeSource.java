/** The game loop's timer (made by client: NanoTimer, or NativeNanoTimer when available). */
final class TimeSource {
	static ConfigKeyTableG clock;
}
