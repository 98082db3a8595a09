final class DisplayBounds {
	/** Height of the game screen, set on resize. */
	static int screenSizeY;
}
