final class ConfigState {
	int flags;
	static int count;
	int offsetX;
	int offsetY;
	static CacheTable cacheHolder = new CacheTable(14, 4);
	static ModelData modelData = new ModelData();

	/**
	 * Both statics are null after this call whatever b is.
	 */
	public static void releaseStatics(byte b) {
		cacheHolder = null;
		modelData = null;
		if (b < 125)
			cacheHolder = null;
	}

	public ConfigState() {
	}
}
