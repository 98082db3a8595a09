final class DisplayMode {
	/** The client's display mode as DisplayTarget.setSceneFlag reads it. */
	static int mode;
}
