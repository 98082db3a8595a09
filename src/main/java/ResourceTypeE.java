/** Landscape file ids of the map regions and the map function sprites. */
class ResourceTypeE {
	static int[] landscapeIds;
	static Sprite[] sprites;
}
