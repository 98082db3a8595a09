import java.util.ArrayList;

/**
 * Puts the players, npcs and started projectiles (Projectile.advanceAll) in the scene for a frame:
 * each is linked into the view states of the tiles its bounds cover (as LocUpdater places an area
 * object), where the tile walk draws it
 * (SceneEntity.createModel), and numbered in sceneIndex (Npc.drawOverheads draws the overheads
 * of placed actors only). The links of the last frame are taken out first.
 */
final class ActorPlacer {
	/**
	 * tiles[i] and links[i] are a pair: the link added to that tile. An actor covering n tiles
	 * adds n pairs.
	 */
	private static final ArrayList<SceneTile> tiles = new ArrayList<SceneTile>();
	private static final ArrayList<ViewState> links = new ArrayList<ViewState>();
	private static int placed;

	static final void placeAll() {
		// Takes out last frame's links. A head link moves the tile's list start; otherwise its
		// predecessor skips over it. A link no longer in the list leaves the list unchanged.
		for (int i = 0; i < tiles.size(); i++) {
			SceneTile tile = tiles.get(i);
			ViewState link = links.get(i);
			if (tile.viewStates == link)
				tile.viewStates = link.next;
			else
				for (ViewState node = tile.viewStates; node != null; node = node.next)
					if (node.next == link) {
						node.next = link.next;
						break;
					}
		}
		tiles.clear();
		links.clear();
		// Numbering restarts each frame, so sceneIndex counts only the actors placed in this
		// frame.
		placed = 0;
		for (int i = 0; i < InScreenPlayers.inScreenCount; i++)
			place(Players.players[InScreenPlayerIndexes.inScreenIndexes[i]]);
		for (int i = 0; i < NpcList.npcsInScreenCount; i++)
			place(((NpcNode) NpcStore.npcTable.get(0, NpcList.npcIndexes[i])).npc);
		// Projectiles whose startDelay is still ahead of the clock are not placed yet.
		for (EntityNode node = (EntityNode) LinkedNode.bufferPool.cursorFirst((byte) 76); node != null; node = (EntityNode) LinkedNode.bufferPool.cursorNext(-20740))
			if (((Projectile) node.target).startDelay <= GameClock.defaultCounter)
				place(node.target);
	}

	private static void place(SceneEntity actor) {
		// -1 means not placed. It stays -1 when no grid is loaded or any part of the bounds is off
		// the map.
		actor.sceneIndex = -1;
		if (SceneTileGrid.tiles == null || actor.minX < 0 || actor.minY < 0 || actor.maxX >= MapRegionNode.mapSize
				|| actor.maxY >= DefinitionHolder.defaultLimit)
			return;
		for (int x = actor.minX; x <= actor.maxX; x++)
			for (int y = actor.minY; y <= actor.maxY; y++) {
				// The tile is made to exist before its view list is read.
				CachedFileBuffer.ensureTile(actor.z, x, y);
				SceneTile tile = SceneTileGrid.tiles[actor.z][x][y];
				ViewState link = new ViewState();
				link.entity = actor;
				// New links go at the head of the tile's list, ahead of what the tile already
				// held.
				link.next = tile.viewStates;
				tile.viewStates = link;
				tiles.add(tile);
				links.add(link);
			}
		// Counts up only for actors that were linked.
		actor.sceneIndex = placed++;
	}
}
