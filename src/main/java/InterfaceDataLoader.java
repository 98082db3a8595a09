final class InterfaceDataLoader {
	/**
	 * The tile walk of the frame, after Texture.updateVisibility marked the tiles in view: each level
	 * from the lowest drawn, the tiles of the walk window ring by ring from the outermost in towards
	 * the camera tile, every one still visible goes through SceneRenderer.processTileObjects (which
	 * queues the nearer neighbours it releases). Done (true) once no visible tile is left. The second
	 * pass (first false) is for tiles still waiting on a neighbour: each is taken past its waits
	 * (NeighbourCheck off).
	 */
	static final boolean queueVisibleTiles(boolean first) {
		int radius = PlayerModel.tileRadius;
		for (int level = AnchoredTarget.lastValue; level < SceneLimits.planeEnd; level++) {
			SceneTile[][] tiles = SceneTileGrid.tiles[level];
			// Rings run from the outermost inward, ending on the camera tile (ring 0).
			for (int ring = radius; ring >= 0; ring--)
				for (int x = Texture2D.friendCheckCode - ring; x <= Texture2D.friendCheckCode + ring; x++)
					for (int y = SceneCenter.tileY - ring; y <= SceneCenter.tileY + ring; y++) {
						// Only the ring's border is visited. With ring 2 around (10,10), columns 8
						// and 12 walk y 8-12, while columns 9-11 visit only y 8 and y 12.
						if (x != Texture2D.friendCheckCode - ring && x != Texture2D.friendCheckCode + ring && y != SceneCenter.tileY - ring)
							y = SceneCenter.tileY + ring;
						// Tiles outside the scene limits are skipped without ending the walk.
						if (x < TileBoundsX.unusedCallCount || x >= TileLimitX.limit || y < TileMinX.start || y >= TileLimitY.limit)
							continue;
						SceneTile tile = tiles[x][y];
						if (tile != null && tile.visible) {
							// Left off; it is not restored here.
							if (!first)
								NeighbourCheck.enabled = false;
							Texture2D.commandQueue.enqueueDetach(127, tile);
							Texture2D.commandQueue.flush(true);
							// Stops as soon as every visible tile has been handled.
							if (ProcessState.visibleTileCount == 0)
								return true;
						}
					}
		}
		return ProcessState.visibleTileCount == 0;
	}

	/**
	 * A sprite component (type 5) is made ready for the toolkit: its sprite is loaded and built
	 * there (InterfaceDefinition.getSprite caches it). The -16777216 (opaque black) is not used by
	 * anything shown; taken as a guard.
	 */
	static final void registerInterface(InterfaceDefinition definition, int guard, DisplayTarget toolkit) {
		definition.getSprite((byte) 0, toolkit);
	}

	/**
	 * The map entry data ResourceReference.appendMapData (no callers) collects. Its format: an
	 * unsigned short count, then each entry's unsigned short id. Sets
	 * the id range the caller walks and the entries MapEntryLoader hands out (MapEntry has no
	 * fields yet).
	 */
	static final void decodeInterfaceData(boolean guard, byte[] data) {
		StreamBuffer in = new StreamBuffer(data);
		int count = in.readUnsignedShort();
		int[] ids = new int[count];
		// With count 0 the entries array has length 0 and max stays -1.
		int min = 0, max = -1;
		for (int i = 0; i < count; i++) {
			ids[i] = in.readUnsignedShort();
			min = i == 0 ? ids[i] : Math.min(min, ids[i]);
			max = Math.max(max, ids[i]);
		}
		// Indexed by id and sized for the largest one. Duplicate ids share a slot, but count still
		// includes them.
		MapEntryLoader.entries = new MapEntry[max + 1];
		for (int i = 0; i < count; i++)
			MapEntryLoader.entries[ids[i]] = new MapEntry();
		ResourceCounts.count = count;
		MapBaseX.minBase = min;
		ClientException.maxEntryId = max;
	}

	/** The world's game mode (compared with DefinitionCache.alternateMode / ImageCache.teamMode). */
	static CacheEntry currentMode;

	/** Bits 8-15 of id: the group of a definition stored 256 to a group. */
	static final int getGreenChannel(int id, int guard) {
		// For example, id 0x1234 (4660) gives 0x12 (18). The result is always 0-255.
		return id >> 8 & 0xff;
	}
}
