/**
 * Holds a static int array of object y values, null until assigned.
 */
final class MarkerYTable {
	static int[] objectYs;
}
