/** Places locs on scene tiles and swaps a static loc for an animated one. */
final class LocUpdater {
	// a loc on the tile whose animation changes: the static object in layer is replaced by an animated one
	static final void updateLoc(int x, int layer, int animationId, int y, byte guard, int id, int shape,
			int rotation, int plane) {
		SceneTile tile = SceneTileGrid.tiles[plane][x][y];
		// shape 8 places two decorations by two calls: the first animated one stays
		if (layer == 1 && tile != null) {
			if (!(tile.wallDecor instanceof AnimatedWallDecoration))
				tile.wallDecor = null;
			if (!(tile.wallDecorAlt instanceof AnimatedWallDecoration))
				tile.wallDecorAlt = null;
		} else
			removeLoc(plane, layer, x, y, shape);
		placeLoc(plane, x, y, id, shape, rotation, animationId);
	}

	// takes the object of layer (0 walls, 1 wall decorations, 2 area objects, 3 ground decoration) off the tile
	static final void removeLoc(int plane, int layer, int x, int y, int shape) {
		SceneTile tile = SceneTileGrid.tiles[plane][x][y];
		if (tile == null)
			return;
		if (layer == 0) {
			// Shape 2 is a corner with two halves, so both wall slots are cleared.
			if (shape == 2)
				tile.wallObjectAlt = null;
			tile.wallObject = null;
		} else if (layer == 1) {
			tile.wallDecor = null;
			tile.wallDecorAlt = null;
		} else if (layer == 2) {
			SceneEntity entity = SceneObjectFactory.findSceneObject(plane, x, y, SceneObject.class);
			if (entity != null)
				LocRemover.remove((SceneObject) entity);
		} else if (layer == 3)
			tile.groundDecor = null;
	}

	/**
	 * Builds loc id with shape and rotation on tile (x, y) of plane and puts it into the tile:
	 * animated (playing animationId) when animationId is not -1, else static (walls) or with
	 * no animation. Shapes: 0-3 walls (2 a corner of two), 4-8 wall decorations (rotation 4-7:
	 * diagonal), 9-21 area objects, 22 ground decoration.
	 */
	static final void placeLoc(int plane, int x, int y, int id, int shape, int rotation, int animationId) {
		LocDefinition definition = ClearKeyEvents.definitionCache.loadEntry(id, (byte) 65);
		DisplayTarget target = ComponentDrawer.renderContext;
		boolean lowDetail = SceneTileGrid.tiles == InstanceRegion.instanceTiles;
		// From here on, shape 11 is handled exactly as shape 10.
		if (shape == 11)
			shape = 10;
		int sizeX = 1;
		int sizeY = 1;
		// Only shape 10 uses the definition's size; the other shapes take one tile. An odd
		// rotation swaps the sides, so width 2 and height 3 at rotation 1 give 3 by 2.
		if (shape == 10) {
			sizeX = (rotation & 1) == 0 ? definition.width : definition.height;
			sizeY = (rotation & 1) == 0 ? definition.height : definition.width;
		}
		// The footprint is clipped to the scene. For example, x 102 with sizeX 3 in a 104-tile
		// scene gives maxX 103.
		int maxX = Math.min(x + sizeX, SceneBounds.sizeX) - 1;
		int maxY = Math.min(y + sizeY, SceneBounds.sizeY) - 1;
		// This is the footprint centre: the tile origin plus half a tile for each tile covered.
		int worldX = (x << SceneScale.tileShift) + sizeX * SceneScale.halfTile;
		int worldY = (y << SceneScale.tileShift) + sizeY * SceneScale.halfTile;
		SceneRenderer ground = SceneRendererArray.renderers[plane];
		// Without a ground renderer for the plane, the loc sits at height 0.
		int height = ground == null ? 0 : ground.getHeight(worldX, worldY);
		// The tile is created first, because the code below writes into it without a null check.
		CachedFileBuffer.ensureTile(plane, x, y);
		SceneTile tile = SceneTileGrid.tiles[plane][x][y];
		if (shape >= 0 && shape <= 3) {
			// shape 2 (a corner) is two walls: the first half turned by rotation + 4, the second by rotation + 1
			int first = shape == 2 ? rotation + 4 : rotation;
			tile.wallObject = createWall(target, definition, plane, worldX, height, worldY, lowDetail, shape, first, animationId);
			// + binds before &, so the second half turns by (rotation + 1) & 3; for example,
			// rotation 3 gives 0. The first half's rotation + 4 is not masked.
			if (shape == 2)
				tile.wallObjectAlt = createWall(target, definition, plane, worldX, height, worldY, lowDetail, shape,
						rotation + 1 & 3, animationId);
		} else if (shape <= 8) {
			// like LocRouteDef.addLocToTile: decorations are placed as shape 4 with the rotation by shape
			int turn = shape == 6 ? rotation + 4 : shape == 7 ? 4 + (rotation + 2 & 3) : shape == 8 ? rotation + 4 : rotation;
			WallDecoration decoration = new AnimatedWallDecoration(target, definition, plane, worldX, height, worldY,
					lowDetail, 4, turn, animationId);
			// The first decoration fills wallDecor and any later one fills wallDecorAlt, so a
			// third replaces the second.
			if (tile.wallDecor == null)
				tile.wallDecor = decoration;
			else
				tile.wallDecorAlt = decoration;
			// Shape 8's second slot always gets the decoration turned to the opposite side.
			if (shape == 8)
				tile.wallDecorAlt = new AnimatedWallDecoration(target, definition, plane, worldX, height, worldY,
						lowDetail, 4, 4 + (rotation + 2 & 3), animationId);
		} else if (shape <= 21) {
			AnimatedSceneObject area = new AnimatedSceneObject(target, definition, plane, worldX, height, worldY, x,
					maxX, y, maxY, lowDetail, shape, rotation, animationId);
			// Each covered tile gets a node pushed onto the front of its list; LocRemover.remove
			// unlinks them again.
			for (int tileX = x; tileX <= maxX; tileX++)
				for (int tileY = y; tileY <= maxY; tileY++) {
					CachedFileBuffer.ensureTile(plane, tileX, tileY);
					SceneTile covered = SceneTileGrid.tiles[plane][tileX][tileY];
					ViewState node = new ViewState();
					node.entity = area;
					node.next = covered.viewStates;
					covered.viewStates = node;
				}
		} else if (shape == 22)
			tile.groundDecor = new AnimatedGroundDecoration(target, definition, plane, worldX, height, worldY,
					lowDetail, shape, rotation, animationId);
	}

	private static TileRenderTarget createWall(DisplayTarget target, LocDefinition definition, int plane,
			int worldX, int height,
			int worldY, boolean lowDetail, int shape, int rotation, int animationId) {
		// Walls with an animation use the simple target, and the rest a static model target.
		if (animationId != -1)
			return new TileRenderTargetSimple(target, definition, plane, plane, worldX, height,
					worldY, lowDetail, shape, rotation, animationId);
		return new TileRenderTargetModel(target, definition, plane, worldX, height, worldY,
				lowDetail, shape, rotation, false);
	}
}
