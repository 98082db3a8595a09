/**
 * Walking to a clicked tile. The tile is the one near the local player whose ground
 * the last scene draw drew under the point (tileAt), and the request (TileRenderTarget.outgoingOpcode,
 * CHOSEN: size byte, absolute x and y shorts) leaves the path to the server, whose player update
 * then steps the player there.
 */
final class WalkRequest {
	/** Walks to the tile under the canvas point (x, y) (tileAt); false when no tile is there. */
	static final boolean walkTo(int x, int y) {
		int tile = tileAt(x, y);
		if (tile == -1)
			return false;
		// Unpacks tileX << 16 | tileY. This assumes tileY fits in 16 bits.
		walkToTile(tile >> 16, tile & 0xffff);
		return true;
	}

	/**
	 * The scene tile whose ground the last scene draw drew under the canvas point (x, y), packed
	 * tileX << 16 | tileY: of the tiles that draw walked and saw (MapState.setWalkWindow), the one
	 * whose four corners, projected through the scene's camera (MapState.projectOnScene), hold the
	 * point; the nearest tile where several do; -1 where no ground of the scene is.
	 */
	static final int tileAt(int x, int y) {
		Player self = GameWorld.myPlayer;
		// With no local player or no scene camera, no tile is found.
		if (self == null || Projection.projector == null)
			return -1;
		int[][] corners = new int[4][3];
		int[] a = corners[0], b = corners[1], c = corners[2], d = corners[3];
		int best = -1;
		int nearest = Integer.MAX_VALUE;
		for (int tileX = TileBoundsX.unusedCallCount; tileX < TileLimitX.limit; tileX++)
			for (int tileY = TileMinX.start; tileY < TileLimitY.limit; tileY++) {
				boolean drawn = ActorBase.visibilityMap[tileX - Texture2D.friendCheckCode + PlayerModel.tileRadius][tileY - SceneCenter.tileY + PlayerModel.tileRadius];
				// A tile counts only when all four corners project; the first failing corner ends
				// the test.
				for (int corner = 0; corner < 4 && drawn; corner++) {
					// The shift applies to the sum. Bit 0 of corner steps x and bit 1 steps y, so
					// corner 3 is the opposite corner (x + 1, y + 1).
					int worldX = tileX + (corner & 1) << SceneScale.tileShift, worldZ = tileY + (corner >> 1) << SceneScale.tileShift;
					drawn = MapState.projectOnScene(worldX, NamedQueueEntry.getHeightAt(worldX, -1, self.z, worldZ), worldZ, corners[corner]);
				}
				// the ground's two triangles, either side of the diagonal from corner 0 to corner 3
				if (drawn && a[2] < nearest && (Model.triangleHolds(a[0], a[1], b[0], b[1], d[0], d[1], x, y) || Model.triangleHolds(a[0], a[1], d[0], d[1], c[0], c[1], x, y))) {
					// Corner 0's third projected value decides which tile is nearest; a smaller
					// value wins.
					nearest = a[2];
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
		// 4 is the byte count of the two shorts that follow.
		MapBaseX.outgoing.writeByte(4);
		// Absolute coordinates are the map base plus the scene tile.
		MapBaseX.outgoing.writeShort(MapBaseX.baseX + x);
		MapBaseX.outgoing.writeShort(MapBaseY.baseY + y);
	}
}
