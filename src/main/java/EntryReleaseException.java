final class EntryReleaseException extends Exception {

	static int entryCount;
	static int entryIndex;
	static int entryLimit;
	static EntryRecord[] entries = new EntryRecord[34];

	public static void releaseEntries(int arg) {
		// Any value other than 34 calls again with -114, which is also not 34, so the recursion
		// never ends.
		if (arg != 34) {
			releaseEntries(-114);
		}
		entries = null;
	}

	public EntryReleaseException() {
	}
}
