/**
 * Nothing here ties the count to the list, so whoever changes StatePool.freeStates must update it.
 */
final class PoolStats {
	/** Length of StatePool.freeStates. */
	static int freeCount;
}
