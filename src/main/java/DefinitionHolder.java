/**
 * Holds a byte[] payload.
 */
final class DefinitionHolder extends CacheableNode {
	
	byte[] data;
	
	static InterfaceDefinition cachedInterface = null;

	public static void clearCachedDefinition(int guard) {
		if (guard != 0)
			clearCachedDefinition(0);
		cachedInterface = null;
	}
	
	static long lastKey = 0L;
	static int defaultLimit = 104;
	/** The cache of definitions made at loading stage 22. */
	static DefinitionCache definitions;

	/**
	 * Stores the caller's array itself, so later changes to it show through.
	 */
	DefinitionHolder(byte[] data) {
		this.data = data;
	}
}
