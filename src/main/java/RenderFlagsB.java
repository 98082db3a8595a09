/**
 * Holds a single shared static boolean, smoothTiles, which starts out false.
 */
final class RenderFlagsB {
	static boolean smoothTiles;
}
