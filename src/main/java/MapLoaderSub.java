/**
 * Holds the current region value as one shared static int.
 */
final class MapLoaderSub {
	static int currentRegion;
}
