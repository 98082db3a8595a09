final class TileBounds {
	/** True when the tile lies inside the scene on an existing plane. */
	static final boolean isInBounds(int plane, int x, int y) {
		// Upper limits are exclusive: x runs 0..sizeX-1 and planes 0..3.
		return plane >= 0 && plane < 4 && x >= 0 && y >= 0 && x < SceneBounds.sizeX && y < SceneBounds.sizeY;
	}
}
