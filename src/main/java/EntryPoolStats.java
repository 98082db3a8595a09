/**
 * Shared free count, a static int that starts at zero.
 */
final class EntryPoolStats {
	static int freeCount;
}
