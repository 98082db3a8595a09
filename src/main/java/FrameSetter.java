/**
 * Loads actor render definitions (DebugFlag) by id from the config archive, each decoded once,
 * and plays the sound effects of animation frames.
 */
final class FrameSetter {
	// Group of the render definitions in the config archive.
	static final int GROUP = 32;
	private final OpcodeCache archive;
	private final HashTable cache = new HashTable(64);

	FrameSetter(CacheEntry entry, int language, OpcodeCache archive) {
		this.archive = archive;
	}

	final DebugFlag getDefinition(int check, int id) {
		DefinitionNode node = (DefinitionNode) cache.get(0, id);
		if (node != null) {
			return node.definition;
		}
		DebugFlag definition = new DebugFlag();
		// With no archive or no file the definition keeps its defaults.
		byte[] data = archive == null ? null : archive.getFile(GROUP, id);
		if (data != null) {
			definition.decodeOpcodes(new StreamBuffer(data), -117);
		}
		// Cached even when the file was missing, so a missing definition is not looked up again.
		cache.put(id, 0, new DefinitionNode(definition));
		return definition;
	}

	private static final class DefinitionNode extends LinkedNode {
		final DebugFlag definition;

		DefinitionNode(DebugFlag definition) {
			this.definition = definition;
		}
	}

	/**
	 * Queues the sound effect of the animation frame, if it has one: always for the local player,
	 * for others only on the local player's plane within 10 tiles.
	 */
	static final void applyFrame(int frame, int x, byte check, boolean local, int y, LocRouteDef route, int plane) {
		// A missing table or a frame out of range queues nothing.
		if (route == null || route.multiModelRefs == null || frame < 0 || frame >= route.multiModelRefs.length) {
			return;
		}
		int[] effects = route.multiModelRefs[frame];
		// The first entry is the effect id; 0 or less means the frame has no sound.
		if (effects == null || effects[0] <= 0) {
			return;
		}
		if (!local) {
			Player me = GameWorld.myPlayer;
			// 10 << 9 = 5120 units, ten tiles of 512. Each axis is tested apart, so the range is a
			// square around the local player.
			if (me == null || me.z != plane || Math.abs(me.worldX - x) > 10 << 9 || Math.abs(me.worldZ - y) > 10 << 9) {
				return;
			}
		}
		DefinitionCache.queueRequest(true, 1, effects[0], 255, 0);
	}
}
