final class ResourceTypeW {
	static byte[][][] cachedTiles;
	static Sprite sprite;
}
