import java.awt.Frame;

/**
 * One world map area: its id and name, and the world rectangles (per plane range) it shows,
 * each with the map position its origin is drawn at.
 */
final class WorldMapArea extends LinkedNode {
	/** The client's own window when it runs in a frame (null in an applet). */
	static Frame mainFrame;
	int areaId;
	String name;
	/** Per rectangle: minPlane, maxPlane, worldMinX, worldMinY, worldMaxX, worldMaxY, mapX, mapY. */
	int[][] rectangles;

	/**
	 * Decodes: area id (short), name, rectangle count (byte), then per rectangle eight shorts in the
	 * order of {@link #rectangles}.
	 */
	WorldMapArea(StreamBuffer buffer) {
		areaId = buffer.readUnsignedShort();
		name = buffer.readString();
		// The count is a byte, so an area has at most 255 rectangles, and each coordinate is
		// 0..65535.
		rectangles = new int[buffer.readUnsignedByte()][8];
		for (int i = 0; i < rectangles.length; i++)
			for (int j = 0; j < 8; j++)
				rectangles[i][j] = buffer.readUnsignedShort();
	}

	final boolean contains(int worldX, int worldY) {
		for (int i = 0; i < rectangles.length; i++) {
			int[] r = rectangles[i];
			// Bounds are inclusive, and the plane range is not checked here.
			if (worldX >= r[2] && worldX <= r[4] && worldY >= r[3] && worldY <= r[5])
				return true;
		}
		return false;
	}

	/**
	 * Maps a world point to map coordinates: out[0] the plane, out[1] and out[2] map x and y.
	 * Returns false when no rectangle of this area holds the point on that plane.
	 */
	final boolean projectWorldToMap(int worldX, int unused, int plane, int worldY, int[] out) {
		for (int i = 0; i < rectangles.length; i++) {
			int[] r = rectangles[i];
			if (plane >= r[0] && plane <= r[1] && worldX >= r[2] && worldX <= r[4] && worldY >= r[3] && worldY <= r[5]) {
				out[0] = plane;
				// The first matching rectangle wins. For example, r[2] = 3200, r[6] = 100 and
				// worldX = 3210 give map x 110.
				out[1] = worldX - r[2] + r[6];
				out[2] = worldY - r[3] + r[7];
				return true;
			}
		}
		return false;
	}
}
