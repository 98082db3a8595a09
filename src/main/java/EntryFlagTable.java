/**
 * Shared array of boolean flags, null until some code assigns it.
 */
final class EntryFlagTable {
	static boolean[] flags;
}
