final class RegionRenderer {
	// drawn minimap image of each 8 by 8 chunk of the map, null until drawn
	static Sprite[][] chunkSprites;

	// a map of another size starts with no chunk drawn
	static final void resize(int chunksX, DisplayTarget target, int guard, int chunksY) {
		chunkSprites = new Sprite[chunksX][chunksY];
	}
}
