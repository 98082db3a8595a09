final class FrameState {
	// Frames drawn since start.
	static int mode;
	static int frameCounter;
	static TextRenderer hitmarkFont;
}
