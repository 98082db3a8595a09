final class LocDecorRecorder {
	/**
	 * Records an overlay's surface effect on a plane-0 tile in the per-tile arrays that the
	 * ground renderer reads with the tile (TileHeights: size, TileFlags: type, ba: rotation).
	 * Nothing is kept when the scene has no such arrays.
	 */
	static final void recordLocDecor(int x, int y, int type, int size, int rotation) {
		// Only tileValues is checked; the other two arrays must exist whenever it does.
		if (TileHeights.tileValues == null)
			return;
		TileHeights.tileValues[x][y] = size;
		// Type is cut to a byte and rotation to a short.
		TileFlags.tileBytes[x][y] = (byte) type;
		ba.tileShorts[x][y] = (short) rotation;
	}
}
