/**
 * Varp ids index values directly, so an id of 5000 or more is out of range.
 */
final class VarpValues {
	/** The varp values as the server last set them (room for every varp id). */
	static int[] values = new int[5000];
}
