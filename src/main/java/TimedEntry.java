/** A varp change with the time it may expire at (VarpCache.timedEntries, keyed by varp). */
final class TimedEntry extends LinkedNode {
	long expiryTime;

	TimedEntry(long expiryTime) {
		this.expiryTime = expiryTime;
	}

	final void release(int check) {
		unlink(check);
	}
}
