/**
 * Holds a single shared static int, current, which starts at zero.
 */
final class RegionMode {
	static int current;
}
