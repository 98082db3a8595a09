/**
 * Holds one shared static counter, pendingCount, which starts at zero until assigned.
 */
final class NpcUpdateState {
	static int pendingCount;
}
