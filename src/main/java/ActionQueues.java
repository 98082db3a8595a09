/**
 * Loads definitions from group 36 of a primary store, decoding each file id into a
 * WorldMapElementDefinition that is kept in a keyed cache. The constructor preloads that group, so
 * it has run before any getModel call. Two keyed caches are resized, trimmed, soft-flushed and
 * cleared together, each under its own lock. A static pass runs the pending entries of two action
 * queues. Static buffers and an outgoing packet are created in the static initialiser and nulled
 * by release.
 */
final class ActionQueues {
	static BufferPool menuEntries = new BufferPool();
	// actions queued for sending (PendingRequest nodes)
	static BufferPool pending = new BufferPool();
	// tile id of each blend slot of TerrainBuilder
	static int[] colorIds = new int[13];
	private KeyedCache primaryCache = new KeyedCache(128);
	static int getCount;
	static int pendingCount;
	static int runCount;
	static int resizeCount;
	private OpcodeCache primaryStore;
	static int clearCount;
	static int flushCount;
	static BufferPool pool;
	static int putCount;
	static int packetsSent;
	static OutgoingPacket outgoing;
	static float scale;
	static int[] slots;
	OpcodeCache secondaryStore;
	KeyedCache secondaryCache = new KeyedCache(64);

	/**
	 * Any argument other than 36 first recurses once with 36, so the three static fields end up
	 * null either way.
	 */
	public static void release(int i) {
		if (i != 36)
			release(36);
		slots = null;
		outgoing = null;
		pool = null;
	}

	final void put(int i, int check) {
		synchronized (primaryCache) {
			primaryCache.trim(i, 14583);
		}
		putCount++;
		if (check != 64)
			secondaryCache = null;
		synchronized (secondaryCache) {
			secondaryCache.trim(i, check + 14519);
		}
	}

	final void flush(int i) {
		flushCount++;
		synchronized (primaryCache) {
			primaryCache.flushSoft(true);
			int guard = 93 / ((i - 36) / 35);
		}
		synchronized (secondaryCache) {
			secondaryCache.flushSoft(true);
		}
	}

	/**
	 * Checks primaryCache first. On a miss it reads file i of group 36 from primaryStore and
	 * decodes it when data exists, so a missing file still yields a definition carrying only id
	 * and owner. Only b equal to 13 goes on to postDecode and caching; any other value returns
	 * null.
	 */
	final WorldMapElementDefinition getModel(int i, byte b) {
		getCount++;
		WorldMapElementDefinition model;
		synchronized (primaryCache) {
			model = (WorldMapElementDefinition) primaryCache.get(i, -106);
		}
		if (model != null)
			return model;
		byte[] data;
		synchronized (primaryStore) {
			data = primaryStore.getFile(36, i);
		}
		model = new WorldMapElementDefinition();
		model.id = i;
		model.owner = this;
		if (data != null)
			model.decode(-11, new StreamBuffer(data));
		if (b != 13)
			return null;
		model.postDecode((byte) 107);
		synchronized (primaryCache) {
			primaryCache.put(i, true, model);
		}
		return model;
	}

	/**
	 * Both caches are replaced by new empty ones of the given capacities, so every cached
	 * definition is dropped.
	 */
	final void resize(int primarySize, byte b, int secondarySize) {
		primaryCache = new KeyedCache(primarySize);
		if (b != -127)
			clearAll(113);
		resizeCount++;
		secondaryCache = new KeyedCache(secondarySize);
	}

	/**
	 * Executes each QueuedAction whose pending flag is set. ActionRegistry's queue is walked
	 * first; DeferredActions' queue is walked only when i is at most -99. Each walk uses its
	 * queue's single cursor, so a cursor walk started on that same queue inside execute would move
	 * it.
	 */
	static final void runPending(int i) {
		for (QueuedAction action = (QueuedAction) ActionRegistry.actionQueue
				.cursorFirst((byte) 57); action != null; action = (QueuedAction) ActionRegistry.actionQueue
				.cursorNext(-20740)) {
			if (action.pending)
				action.execute((byte) -125);
		}
		runCount++;
		for (QueuedAction action = (QueuedAction) DeferredActions.actionQueue
				.cursorFirst((byte) 80); i <= -99
				&& action != null; action = (QueuedAction) DeferredActions.actionQueue
				.cursorNext(-20740)) {
			if (action.pending)
				action.execute((byte) -125);
		}
	}

	/**
	 * Empties both caches, each under its own lock; any i other than 19834 also nulls the static
	 * buffers through release.
	 */
	final void clearAll(int i) {
		synchronized (primaryCache) {
			primaryCache.clear(false);
		}
		clearCount++;
		synchronized (secondaryCache) {
			secondaryCache.clear(false);
			if (i != 19834)
				release(82);
		}
	}

	/**
	 * Loads the group that getModel later reads its files from.
	 */
	ActionQueues(CacheEntry cachedNode, int i, OpcodeCache primaryStore,
			OpcodeCache secondaryStore) {
		this.primaryStore = primaryStore;
		this.secondaryStore = secondaryStore;
		this.primaryStore.loadGroup(36, 0);
	}

	static {
		pool = new BufferPool();
		outgoing = new OutgoingPacket(38, 15);
		slots = new int[13];
	}
}
