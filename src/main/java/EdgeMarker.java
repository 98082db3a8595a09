final class EdgeMarker {
	/**
	 * Puts the lights of the tiles an area object covers into the refresher: first those of the
	 * corner (minX, minY), then the others in the area until four are taken.
	 */
	static final void markEdge(GameClientRefresher refresher, byte level, int minX, int minY, int maxX, int maxY) {
		TileMarker.markTile(refresher, level, minX, minY);
		for (int x = minX; x <= maxX; x++)
			for (int y = minY; y <= maxY; y++) {
				long packed = ImageCache.locIndexGrid[level][x][y];
				// packed holds up to four 16-bit indices, 1-based, with 0 ending the list; it
				// stops once the entries array is full.
				while (packed != 0L && refresher.count < refresher.entries.length) {
					Light light = ItemDefinition.easingCurves[(int) ((packed & 65535L) - 1L)].light;
					packed >>>= 16;
					boolean known = false;
					// A light already taken is not added again.
					for (int i = 0; i < refresher.count; i++)
						known |= refresher.entries[i] == light;
					if (!known)
						refresher.entries[refresher.count++] = light;
				}
			}
	}
}
