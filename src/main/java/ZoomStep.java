final class ZoomStep {
	/** Step of the zoom jitter, +1 or -1. */
	static int step = 1;
}
