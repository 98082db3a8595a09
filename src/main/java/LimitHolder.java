final class LimitHolder {
	static OpcodeCache idx17;
	/** Entry count of index 33, read by loading stage 4. */
	static int defaultLimit;

	/** Number of sprite groups loading stage 23 waits for (LoadedEntryCounter.SPRITES). */
	static final int defaultSize(byte guard) {
		// There are always 15, the length of the list LoadedEntryCounter builds.
		return LoadedEntryCounter.spriteIds().length;
	}
}
