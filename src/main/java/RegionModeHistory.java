/**
 * Holds a single shared static int, lastMode, which starts at zero.
 */
final class RegionModeHistory {
	static int lastMode;
}
