/** Tile y of the cinematic camera position (CachedModel2 camera moves). */
final class CameraTile {
	static int tileY;
}
