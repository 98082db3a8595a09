final class FrameCounterHolder {
	// camera position (world units) on the first horizontal axis
	static int origin;
}
