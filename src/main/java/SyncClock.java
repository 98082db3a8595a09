final class SyncClock {
	/** Counts up by 20 a tick while a flash is pending; the flash ends at 400. */
	static int initCount;
}
