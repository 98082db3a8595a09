/**
 * Holds a single shared int array, regionIds, which is null until assigned.
 */
final class RegionList {
	static int[] regionIds;
}
