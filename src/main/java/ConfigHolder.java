final class ConfigHolder {
	/** The defaults table of index 33, held from loading stage 4 to 31. */
	static LoadingScreenLayout configTable;
	/** Set when the client must resize on the next frame. */
	static boolean forceResize;
}
