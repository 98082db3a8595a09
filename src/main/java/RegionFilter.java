/**
 * Holds a single shared static int, lastRegion, which starts at -1.
 */
final class RegionFilter {
	static int lastRegion = -1;
}
