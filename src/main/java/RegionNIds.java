/**
 * Holds a single shared int array, nIds, which is null until assigned.
 */
final class RegionNIds {
	static int[] nIds;
}
