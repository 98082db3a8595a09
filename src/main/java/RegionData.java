/**
 * For each region RegionLoader.selectRegions picks, the group of its index 5 map file, or -1 when
 * there is none.
 */
final class RegionData {
	static int[] mapIds;
}
