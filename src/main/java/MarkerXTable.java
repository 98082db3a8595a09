/**
 * Holds a static int array of object x values, null until assigned.
 */
final class MarkerXTable {
	static int[] objectXs;
}
