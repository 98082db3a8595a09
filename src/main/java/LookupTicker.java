final class LookupTicker {
	/** The ping lookup of the game server, while one is running. */
	static LookupServices.Lookup pendingRequest;

	/** Advances the world list ping lookups. */
	static final void tick(int unused) {
		GlArrayBuffer.resolvePendingEntries(-98);
	}
}
