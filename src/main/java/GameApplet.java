final class GameApplet {
	// Rows of the raster the 2D drawing helpers write into.
	static int[][] pixelRows;

	/**
	 * Makes rows (height rows of width pixels) the raster and opens the clip to all of it.
	 */
	static final void setRaster(int[][] rows, int width, int height) {
		pixelRows = rows;
		OutgoingPacket.clipLeft = 0;
		// Right and bottom clip bounds are inclusive, hence the size minus one.
		BoundsConstants.clipRight = width - 1;
		SceneObjectFactory.minPlane = 0;
		ClipRegion.maxPlane = height - 1;
		ClipNode.clipBottom = height - 1;
	}
}
