final class ToolkitSlots {
	/** One entry per live toolkit; at most eight exist at once. */
	static boolean[] inUse = new boolean[8];
}
