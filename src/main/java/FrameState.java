final class FrameState {
	// Frames drawn since start.
	static int mode;
	static TextRenderer hitmarkFont;
}
