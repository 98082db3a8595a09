final class BuildConfig {
	/** The work-in-progress test environment (server host www-wtwip). */
	static DisplayModeFlags wipBuild = new DisplayModeFlags("WTWIP", 3);
}
