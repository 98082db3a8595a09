final class RedrawState {
	/** Set when the whole frame must be drawn again. */
	static boolean fullRedraw;
}
