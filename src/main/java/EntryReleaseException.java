final class EntryReleaseException extends Exception {

	static int entryCount;
	static int entryIndex;
	static int entryLimit;
	static EntryRecord[] entries = new EntryRecord[34];

	public static void releaseEntries(int arg) {
		// Any value other than 34 calls again with 34, so the recursion stops after one extra
		// level.
		if (arg != 34) {
			releaseEntries(34);
		}
		entries = null;
	}

	public EntryReleaseException() {
	}
}
