/**
 * Walking to a clicked tile. The tree has no ground pick, route finder for the player's size or
 * walk packet, so this is the plainest join: the tile is the one near the local player whose centre
 * the last frame's camera projects nearest the point, and the request (TileRenderTarget.outgoingOpcode,
 * CHOSEN: size byte, absolute x and y shorts) leaves the path to the server, whose player update
 * then steps the player there.
 */
final class WalkRequest {
	/** How far from the local player (tiles) a clicked tile is looked for. */
	private static final int RANGE = 20;

	/** Walks to the tile under the canvas point (x, y) (tileAt); false when no tile is there. */
	static final boolean walkTo(int x, int y) {
		int tile = tileAt(x, y);
		if (tile == -1)
			return false;
		walkToTile(tile >> 16, tile & 0xffff);
		return true;
	}

	/**
	 * The scene tile under the canvas point (x, y) of the game view (ResourceCache2.adjustViewport's
	 * origin), packed tileX << 16 | tileY; -1 when no tile projects there.
	 */
	static final int tileAt(int x, int y) {
		Player self = GameWorld.myPlayer;
		if (self == null || ComponentDrawer.renderContext == null)
			return -1;
		x -= ViewportOrigin.start;
		y -= ViewportOffsets.stageRetries;
		int[] screen = ProjectionResult.coords;
		int best = -1;
		long nearest = Long.MAX_VALUE;
		for (int tileX = self.posX[0] - RANGE; tileX <= self.posX[0] + RANGE; tileX++)
			for (int tileY = self.posY[0] - RANGE; tileY <= self.posY[0] + RANGE; tileY++) {
				int worldX = (tileX << SceneScale.tileShift) + SceneScale.halfTile;
				int worldZ = (tileY << SceneScale.tileShift) + SceneScale.halfTile;
				ComponentDrawer.renderContext.na(worldX, NamedQueueEntry.getHeightAt(worldX, -1, self.z, worldZ), worldZ, screen);
				long distance = (long) (screen[0] - x) * (screen[0] - x) + (long) (screen[1] - y) * (screen[1] - y);
				if (screen[0] != -1 && tileX >= 0 && tileY >= 0 && distance < nearest) {
					nearest = distance;
					best = tileX << 16 | tileY;
				}
			}
		return best;
	}

	/** Sends the walk request to the scene tile (x, y) and sets the minimap flag there. */
	static final void walkToTile(int x, int y) {
		HashTable.flagX = x;
		MarkerState.flagY = y;
		ColourSpriteOperation.createPacket((byte) 118, TileRenderTarget.outgoingOpcode);
		MapBaseX.outgoing.writeByte(4);
		MapBaseX.outgoing.writeShort(MapBaseX.baseX + x);
		MapBaseX.outgoing.writeShort(MapBaseY.baseY + y);
	}
}
