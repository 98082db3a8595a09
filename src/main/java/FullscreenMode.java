import java.awt.Frame;

/** The full-screen frame while the client runs full screen. */
final class FullscreenMode {
	static Frame frame;

	static final boolean isActive() {
		return frame != null;
	}

	/** Width (true) or height (false) of the full-screen frame. */
	static final int getDimension(boolean width) {
		return width ? frame.getWidth() : frame.getHeight();
	}
}
