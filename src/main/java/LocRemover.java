final class LocRemover {
	// overlay faces of each tile shape
	static int[] removalCounts = ShapeFaceSides.overlayCounts();
	static int renderFlag;
	static ResourceCache resourceCache;
	// the id requested for this frame, -1 for none
	static int pendingId = -1;

	static final int findPending(byte guard) {
		return pendingId;
	}

	// the scene moved: a pending request refers to the old area and is dropped
	static final void process(int guard) {
		// Any change of scene cancels the pending id.
		pendingId = -1;
	}

	// takes an area loc off every tile it covers
	static final void remove(SceneObject loc) {
		// Only SceneEntity objects can be passed; anything else throws ClassCastException.
		SceneEntity entity = (SceneEntity) loc;
		// Both bounds are inclusive, matching the maxX and maxY that placeLoc stores.
		for (int x = entity.minX; x <= entity.maxX; x++)
			for (int y = entity.minY; y <= entity.maxY; y++) {
				SceneTile tile = SceneTileGrid.tiles[entity.z][x][y];
				// Tiles that were never created are skipped.
				if (tile == null)
					continue;
				ViewState previous = null;
				for (ViewState node = tile.viewStates; node != null; previous = node, node = node.next)
					if (node.entity == entity) {
						if (previous == null)
							tile.viewStates = node.next;
						else
							previous.next = node.next;
						// Only the first node for the entity on each tile is unlinked.
						break;
					}
			}
	}
}
