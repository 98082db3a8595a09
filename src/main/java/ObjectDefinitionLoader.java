/**
 * Loads and caches NPC definitions (ObjectDefinition) from their config index (128 per group)
 * and holds the model caches and model index their models are built from. Also the scene's
 * ground decoration lookup and terrain face tables.
 */
final class ObjectDefinitionLoader {
	/** Terrain shape tables (ShapeFaceSides). */
	static int[][] splitFaceIds = ShapeFaceSides.sideFaces();
	/**
	 * Both tables are built once, when the class loads.
	 */
	static int[][] blendedFaceC = ShapeFaceSides.faces(2);

	private final OpcodeCache archive;
	private final KeyedCache definitions = new KeyedCache(64);
	final OpcodeCache modelFileStore;
	final KeyedCache modelCacheA = new KeyedCache(50);
	final KeyedCache modelCacheB = new KeyedCache(5);
	/** Function mask models are built with. */
	int renderMode;
	/** The game the definitions are for (compared with ClientState.currentState). */
	final CacheEntry expectedState;
	/** Whether the members-only option strings are kept. */
	boolean showExtraOptions;

	/**
	 * The group ids are taken as definition id over 128 and definition id mod 128.
	 */
	ObjectDefinitionLoader(CacheEntry game, int language, boolean members, OpcodeCache archive, OpcodeCache modelFileStore) {
		this.archive = archive;
		this.modelFileStore = modelFileStore;
		this.showExtraOptions = members;
		this.expectedState = game;
		// If the table is not loaded yet, getGroupCount gives -1, so group -2 is asked for and
		// nothing happens.
		if (this.archive != null)
			this.archive.loadGroup(this.archive.getGroupCount((byte) 0) - 1, 0);
	}

	/** Renderer switch: drops the models built for the old toolkit (keyed by its slot, which the new one may reuse). */
	final void clearModels() {
		// Each cache is locked on its own, so the two clears never hold both locks at once.
		synchronized (modelCacheA) {
			modelCacheA.clear(false);
		}
		synchronized (modelCacheB) {
			modelCacheB.clear(false);
		}
	}

	/** Definition id, decoded on first use; a missing file gives a definition with defaults. */
	final ObjectDefinition getDefinition(byte guard, int id) {
		ObjectDefinition definition;
		synchronized (definitions) {
			// The definitions lock is released before the archive lock is taken, so the two locks
			// are never held together.
			definition = (ObjectDefinition) definitions.get(id, -124);
		}
		if (definition != null)
			return definition;
		byte[] data;
		synchronized (archive) {
			// Id 300 is group 2, file 44.
			data = archive.getFile(id >>> 7, id & 127);
		}
		// A missing file is cached too, so later calls return the same default definition.
		definition = new ObjectDefinition();
		definition.loader = this;
		if (data != null)
			definition.decode(-1, new StreamBuffer(data));
		synchronized (definitions) {
			definitions.put(id, true, definition);
		}
		return definition;
	}

	/** The ground decoration on tile (plane, x, z), or null. */
	static final AnchoredTarget findGroundDecoration(int plane, int x, int z) {
		SceneTile tile = ChatState3.getTile(plane, x, z);
		return tile == null ? null : tile.groundDecor;
	}

	/** Sorts keys[low..high] ascending, moving values with them. */
	static final void quickSort(long[] keys, int guard, int high, int low, Object[] values) {
		// Ranges of zero or one element are already sorted.
		if (low >= high)
			return;
		// The middle key goes to high as the pivot, and values move in step with keys throughout.
		int middle = (low + high) / 2;
		long pivot = keys[middle];
		keys[middle] = keys[high];
		keys[high] = pivot;
		Object pivotValue = values[middle];
		values[middle] = values[high];
		values[high] = pivotValue;
		int store = low;
		for (int i = low; i < high; i++) {
			// Keys equal to the pivot alternate sides by index, which splits runs of equal keys.
			if (keys[i] < pivot || keys[i] == pivot && (i & 1) != 0) {
				long key = keys[i];
				keys[i] = keys[store];
				keys[store] = key;
				Object value = values[i];
				values[i] = values[store];
				values[store++] = value;
			}
		}
		// store is the pivot's final place: everything before it sorts below the pivot.
		keys[high] = keys[store];
		keys[store] = pivot;
		values[high] = values[store];
		values[store] = pivotValue;
		// Note the argument order: high comes before low.
		quickSort(keys, guard, store - 1, low, values);
		quickSort(keys, guard, high, store + 1, values);
	}
}
