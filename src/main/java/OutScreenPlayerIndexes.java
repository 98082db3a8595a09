/**
 * A shared static table of 2048 ints, all zero when the class loads.
 */
final class OutScreenPlayerIndexes {
	static int[] outScreenIndexes = new int[2048];
}
