/** Joins the normals of a ground decoration with the ground decorations on the tiles around it. */
final class DecorationNormalMerger {
	static void mergeDecorationWithNeighbours(DisplayTarget toolkit, AnchoredTarget decoration, int plane, int x, int y) {
		SceneTile[][] tiles = SceneTileGrid.tiles[plane];
		SceneRenderer ground = SceneRendererArray.renderers[plane];
		int baseHeight = ground.getTileLevel(x, y);
		// Covers the 3x3 block around (x, y), the decoration's own tile included; tiles off the
		// plane are skipped.
		for (int tx = x - 1; tx <= x + 1; tx++) {
			for (int ty = y - 1; ty <= y + 1; ty++) {
				if (tx < 0 || ty < 0 || tx >= tiles.length || ty >= tiles[tx].length || tiles[tx][ty] == null)
					continue;
				// Offsets are in scene units: tile steps shifted by tileShift, and height as the
				// difference from the centre tile.
				EntityNormalMerger.mergeWith(toolkit, decoration, null, tiles[tx][ty].groundDecor, tx - x << SceneScale.tileShift,
						ground.getTileLevel(tx, ty) - baseHeight, ty - y << SceneScale.tileShift);
			}
		}
	}
}
