/**
 * Shared 2048-slot int array of player indexes; every slot starts at zero.
 */
final class InScreenPlayerIndexes {
	static int[] inScreenIndexes = new int[2048];
}
