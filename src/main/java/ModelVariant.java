/** Pulse of the world map highlight (0..100, rising then falling) and the frame-mode 1 request. */
final class ModelVariant {
	static int pulseTick;
	/** The request taken in frame mode 1 and its position, kept for the frame camera. */
	static Object lastRequest;
	static int requestX;
	static int requestY;

	/**
	 * Replaces any earlier request; guard is not used and x, y are stored as given.
	 */
	static void applyRequest(Object request, int x, int guard, int y) {
		lastRequest = request;
		requestX = x;
		requestY = y;
	}
}
