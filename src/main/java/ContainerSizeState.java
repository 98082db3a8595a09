/** The size asked of the game viewport's container (the window's client area, clamped). */
final class ContainerSizeState {
	/**
	 * Both are 0 until a size has been asked.
	 */
	static int containerWidth;
	static int containerHeight;
}
