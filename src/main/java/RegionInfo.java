/**
 * Holds a single shared static int, planeCount, which starts at zero.
 */
final class RegionInfo {
	static int planeCount;
}
