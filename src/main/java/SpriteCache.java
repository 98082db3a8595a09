/**
 * Serves DefinitionNode records through a 64-entry cache in front of group 5 of a file store,
 * reading, decoding and caching on a miss as ResourceCache2.loadEntry does. Static fields hold
 * sprites and the occluder list that collectVisible fills.
 */
final class SpriteCache {
	static Sprite[] sprites;
	private OpcodeCache fileStore;
	private KeyedCache cache = new KeyedCache(64);
	static int pendingCount;
	static int getCalls;
	static Occluder[] locations;
	static int setStoreCalls;
	static int sharedCount;

	public static void releaseStatics(int i) {
		locations = null;
		if (i != 5)
			releaseStatics(5);
		sprites = null;
	}

	static final void setFileStore(OpcodeCache fileStore, byte b) {
		setStoreCalls++;
		if (b >= -78)
			releaseStatics(127);
		SharedStores.fileStore = fileStore;
	}

	final DefinitionNode loadData(int i, int i1) {
		getCalls++;
		if (i != 25192)
			fileStore = null;
		DefinitionNode data;
		synchronized (cache) {
			data = (DefinitionNode) cache.get(i1, -118);
		}
		if (data != null)
			return data;
		byte[] bytes;
		synchronized (fileStore) {
			bytes = fileStore.getFile(5, i1);
		}
		data = new DefinitionNode();
		// With i = 25192, the XOR passes 109 to decode.
		if (bytes != null)
			data.decode(0x6205 ^ i, new StreamBuffer(bytes));
		synchronized (cache) {
			cache.put(i1, true, data);
		}
		return data;
	}

	SpriteCache(CacheEntry owner, int i, OpcodeCache store) {
		fileStore = store;
		fileStore.loadGroup(5, 0);
	}
}
