/**
 * Holds two shared statics, pooledCount and resetPending, which start at zero and false.
 */
final class TickFlags {
	static int pooledCount;
	static boolean resetPending;
}
