/**
 * Holder of tile and interface statics, and (as ResourceCache.chatState) the loader of a config
 * group: entryCount entries, each decoded once (opcode 1: flag byte; 0 ends).
 */
final class ChatState3 {
	// Group of these entries in the config archive.
	static final int GROUP = 46;
	static IncomingPacket incomingOpcode = new IncomingPacket(105, -2);
	// Component under the mouse this tick, null if none.
	static InterfaceDefinition hoveredComponent;
	// World map state dropped on an area change.
	static Object currentState;

	// The active scene's tile, null where there is none.
	static final SceneTile getTile(int plane, int x, int y) {
		// There is no bounds check, so plane, x and y must lie inside the grid.
		return SceneTileGrid.tiles[plane][x][y];
	}

	int entryCount;
	private final OpcodeCache archive;
	private final Entry[] entries;

	ChatState3(CacheEntry entry, int language, OpcodeCache archive) {
		this.archive = archive;
		// A null archive gives zero entries, so any getEntry call then throws on the array index.
		entryCount = archive == null ? 0 : archive.getFileCount(GROUP, 0);
		entries = new Entry[entryCount];
	}

	/**
	 * Decoded on first request and cached. A missing file is cached too, with flag left at 0. id
	 * must be below entryCount, and check is not used.
	 */
	final Entry getEntry(int id, int check) {
		Entry entry = entries[id];
		if (entry == null) {
			entry = entries[id] = new Entry();
			byte[] data = archive.getFile(GROUP, id);
			if (data != null) {
				StreamBuffer buffer = new StreamBuffer(data);
				// Any opcode other than 1 is treated as carrying no payload.
				for (int opcode = buffer.readUnsignedByte(); opcode != 0; opcode = buffer.readUnsignedByte()) {
					if (opcode == 1) {
						entry.flag = buffer.readUnsignedByte();
					}
				}
			}
		}
		return entry;
	}

	static final class Entry {
		int flag;
	}
}
