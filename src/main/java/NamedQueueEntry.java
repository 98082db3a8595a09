/**
 * Queue entry carrying a name, a short sort key and a creation time, with static scene helpers.
 * getHeightAt samples terrain height at world coordinates. decodeSpawn reads a spawn record from a
 * stream. decrementTimers counts down the overhead-text timers of on-screen players and NPCs and
 * clears each label when its timer reaches zero. getParamValue reads an interface parameter by
 * index and returns -1 when it is absent.
 */
final class NamedQueueEntry extends QueueEntry {
	static ObjectCache sharedCache = new ObjectCache();
	static int unusedCounter = 0;
	static PixelFormat pixelFormat = new PixelFormat(1);
	static int updateCount;
	String name;
	static int[] scratchInts = new int[5];
	short sortKey;
	static int paramCallCount;
	static int decodeCount;
	static int heightCallCount;
	int creationTime;

	static final int getHeightAt(int x, int flag, int level, int y) {
		heightCallCount++;
		// No renderers means height 0, not an error.
		if (SceneRendererArray.renderers == null)
			return 0;
		if (flag != -1)
			getHeightAt(-86, -1, 2, -124);
		// Shifting by 9 makes 512 world units one tile; x = 2600 lands on tile 5.
		int tileX = x >> 9;
		int tileY = y >> 9;
		// Coordinates off the map return height 0.
		if (tileX < 0 || tileY < 0 || tileX > MapRegionNode.mapSize - 1
				|| -1 + DefinitionHolder.defaultLimit < tileY)
			return 0;
		int plane = level;
		// Tiles flagged with bit 2 on plane 1 sample the plane above
		if (plane < 3
				&& (TileSettings.tileFlags[1][tileX][tileY] & 2) != 0)
			plane++;
		return SceneRendererArray.renderers[plane].getHeight(x, y);
	}

	static final SpawnRecord decodeSpawn(StreamBuffer buffer, int key) {
		decodeCount++;
		CursorRegistry registry = CursorTypes.getValues(-120)[buffer
				.readUnsignedByte()];
		CursorRegistry modelData = CursorTypes.getValues(0)[buffer
				.readUnsignedByte()];
		// With the expected key 18236, both reads pass 2: 18236 - 18234 = 2 and 0x473C ^ 0x473E =
		// 2.
		int x = buffer.readShort(key - 18234);
		int y = buffer.readShort(key ^ 0x473e);
		int width = buffer.readUnsignedShort();
		if (key != 18236)
			sharedCache = null;
		int height = buffer.readUnsignedShort();
		int tag = buffer.readInt();
		return new SpawnRecord(registry, modelData, x, y, width, height, tag);
	}

	static final void decrementTimers(byte b) {
		updateCount++;
		if (b > -106)
			getParamValue(37, -116, null);
		int inScreenCount = InScreenPlayers.inScreenCount;
		int[] inScreenIndexes = InScreenPlayerIndexes.inScreenIndexes;
		for (int i = 0; i < inScreenCount; i++) {
			Actor entry = Players.players[inScreenIndexes[i]];
			// Timers already at 0 are left alone, so a label is cleared only on the tick its timer
			// runs out.
			if (entry != null && entry.textTimer > 0) {
				entry.textTimer--;
				if (entry.textTimer == 0)
					entry.label = null;
			}
		}
		for (int i = 0; NpcList.npcsInScreenCount > i; i++) {
			long key = (long) NpcList.npcIndexes[i];
			// NPC indexes with no table entry are skipped.
			NpcNode spawn = (NpcNode) NpcStore.npcTable
					.get(10, key);
			if (spawn != null) {
				Actor spawnSprite = spawn.npc;
				if (spawnSprite.textTimer > 0) {
					spawnSprite.textTimer--;
					if (spawnSprite.textTimer == 0)
						spawnSprite.label = null;
				}
			}
		}
	}

	static final int getParamValue(int i, int check, InterfaceDefinition definition) {
		if (check != -1)
			return -127;
		paramCallCount++;
		if (!client.getComponentSettings(definition).hasParam(i, (byte) -120)
				&& definition.paramValues == null)
			return -1;
		// A null paramValues array or an index past its end gives -1.
		if (definition.paramValues == null
				|| i >= definition.paramValues.length)
			return -1;
		return definition.paramValues[i];
	}

	NamedQueueEntry(String string, int i) {
		// The synced time is divided by 1000 and narrowed to int.
		creationTime = (int) (SceneGridReset.getSyncedTime(0) / 1000L);
		name = string;
		// Narrowing to short wraps values outside -32768 to 32767; 40000 becomes -25536.
		sortKey = (short) i;
	}

	public static void clearStatics(byte b) {
		if (b != 103)
			getHeightAt(50, -29, -128, -66);
		pixelFormat = null;
		sharedCache = null;
		scratchInts = null;
	}
}
