/**
 * Holds a static int array of object ids, null until assigned.
 */
final class MarkerIdTable {
	static int[] objectIds;
}
