/**
 * Holds one shared static int count, zero when the class loads.
 */
final class PlaneCountHolder {
	static int planeCount;
}
