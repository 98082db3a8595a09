final class ObjectTable {
	// ground item piles, keyed by their packed absolute position (see ObjectNode.uid)
	static HashTable objectList = new HashTable(64);
	static KeyedCache cache = new KeyedCache(64);
	static KeyedCache objectCache = new KeyedCache(64);
	// terrain files of the loaded regions, null before the first region
	static byte[][] tileData;
	static MenuEntry selectedTarget;

	/**
	 * Null until a target is selected.
	 */
	static final MenuEntry getSelectedTarget() {
		return selectedTarget;
	}
}
