/**
 * Holds one static int array, which stays null until other code assigns it.
 */
final class GroupFlags {
	static int[] groupFlags;
}
