final class SceneBounds {
	// scene width and length in tiles
	static int sizeX;
	static int sizeY;
}
