/** Bounds of the world map elements drawn this frame. */
final class MapElementQueue {
	/**
	 * Holds MapElementBounds of this frame's drawn elements.
	 */
	static BufferPool visibleElements = new BufferPool();
}
