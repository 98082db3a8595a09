/** The bounds read by MapDataLoader (six values). */
final class MapRegionBounds {
	static int[] bounds;
}
