/**
 * Joins the normals of a scene object with the walls and ground decorations around it that still
 * wait for merging, so the shading shows no seam between them.
 */
final class EntityNormalMerger {
	/** object covers width x length tiles from (x, y); its tiles and the ring around them are visited. */
	static void mergeWithNeighbours(DisplayTarget toolkit, RenderTarget object, int plane, int x, int y, int width, int length) {
		merge(toolkit, object, null, plane, x, y, width, length);
	}

	static void mergeWithNeighbours(DisplayTarget toolkit, SceneEntity object, int plane, int x, int y, int width, int length) {
		merge(toolkit, null, object, plane, x, y, width, length);
	}

	private static void merge(DisplayTarget toolkit, RenderTarget target, SceneEntity entity, int plane, int x, int y, int width, int length) {
		SceneTile[][] tiles = SceneTileGrid.tiles[plane];
		SceneRenderer ground = SceneRendererArray.renderers[plane];
		// Heights are taken relative to the object's corner tile (x, y).
		int baseHeight = ground.getTileLevel(x, y);
		// A ring of one tile: e.g. width 2 and length 1 at (10, 10) visit x 9..12 and y 9..11.
		for (int tx = x - 1; tx <= x + width; tx++) {
			for (int ty = y - 1; ty <= y + length; ty++) {
				// Tiles off the plane and empty tiles are skipped.
				if (tx < 0 || ty < 0 || tx >= tiles.length || ty >= tiles[tx].length || tiles[tx][ty] == null)
					continue;
				SceneTile tile = tiles[tx][ty];
				// the neighbour's place relative to the object: tiles across, ground height up
				int dx = tx - x << SceneScale.tileShift;
				int dz = ty - y << SceneScale.tileShift;
				int dy = ground.getTileLevel(tx, ty) - baseHeight;
				mergeWith(toolkit, target, entity, tile.wallObject, dx, dy, dz);
				mergeWith(toolkit, target, entity, tile.wallObjectAlt, dx, dy, dz);
				mergeWith(toolkit, target, entity, tile.groundDecor, dx, dy, dz);
			}
		}
	}

	static void mergeWith(DisplayTarget toolkit, RenderTarget target, SceneEntity entity, RenderTarget other, int dx, int dy, int dz) {
		// Never merges with nothing, with the object itself, or with one that is not ready.
		if (other == null || other == target || !other.isReady(0))
			return;
		// Exactly one of target and entity is non-null, as set by the public overloads.
		if (target != null)
			target.drawTo(other, dy, toolkit, dx, -8763, dz, false);
		else
			entity.drawTo(other, dy, toolkit, dx, -8763, dz, false);
	}
}
