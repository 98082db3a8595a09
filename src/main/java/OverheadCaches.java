final class OverheadCaches {
	// Custom health bar sprite sets by sprite id.
	static KeyedCache healthSpriteCache = new KeyedCache(4);
}
