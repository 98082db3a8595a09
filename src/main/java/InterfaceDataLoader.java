final class InterfaceDataLoader {
	/**
	 * After the scene walk of Texture.updateVisibility (no callers), which queued and flushed every
	 * level itself. Nothing in the tree shows tiles left to queue, so this queues nothing and
	 * answers true (done): the false retry never runs.
	 */
	static final boolean queueVisibleTiles(boolean first) {
		return true;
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
	 * The map entry data ResourceReference.appendMapData (no callers) collects. Its format is not
	 * shown; plainest reading: an unsigned short count, then each entry's unsigned short id. Sets
	 * the id range the caller walks and the entries MapEntryLoader hands out (MapEntry has no
	 * fields yet).
	 */
	static final void decodeInterfaceData(boolean guard, byte[] data) {
		StreamBuffer in = new StreamBuffer(data);
		int count = in.readUnsignedShort();
		int[] ids = new int[count];
		int min = 0, max = -1;
		for (int i = 0; i < count; i++) {
			ids[i] = in.readUnsignedShort();
			min = i == 0 ? ids[i] : Math.min(min, ids[i]);
			max = Math.max(max, ids[i]);
		}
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
		return id >> 8 & 0xff;
	}
}
