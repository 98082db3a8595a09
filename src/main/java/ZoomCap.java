/** Largest camera zoom. */
final class ZoomCap {
	/**
	 * Starts at 32767, which is Short.MAX_VALUE.
	 */
	static int maxZoom = 32767;
}
