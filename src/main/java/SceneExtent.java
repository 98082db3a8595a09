/**
 * Holds one shared static int, sizeY, which starts at zero until set.
 */
final class SceneExtent {
	static int sizeY;
}
