/**
 * Holds the scene's tile units: one tile is 1 << 9 = 512, with halves, quarters and a diagonal of
 * 362, about 512 divided by √2.
 */
final class SceneScale {
	static int tileShift = 9;
	static int tileSize = 512;
	static int halfTile = 256;
	static int quarterTile = 128;
	static int diagonal = 362;
}
