/** Landscape file ids of the map regions. */
class ResourceTypeE {
	static int[] landscapeIds;
}
