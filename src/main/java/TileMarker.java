final class TileMarker {
	/**
	 * Puts the lights registered on the tile (up to four, from ImageCache.locIndexGrid) into the
	 * refresher, for drawing the tile's objects.
	 */
	static final void markTile(GameClientRefresher refresher, byte level, int x, int y) {
		refresher.count = 0;
		long packed = ImageCache.locIndexGrid[level][x][y];
		// Lights are 16-bit fields, lowest first, each holding index + 1. The loop stops when no
		// bits remain or entries is full.
		while (packed != 0L && refresher.count < refresher.entries.length) {
			EasingCurve curve = ItemDefinition.easingCurves[(int) ((packed & 65535L) - 1L)];
			refresher.entries[refresher.count++] = curve.light;
			packed >>>= 16;
		}
	}
}
