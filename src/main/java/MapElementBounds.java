/** Screen rectangles of a drawn world map element: icon (min/max) and label (alt). */
final class MapElementBounds extends LinkedNode {
	OverlayState entry;
	/**
	 * All bounds are 0 until the element is drawn.
	 */
	int minX, maxX, minY, maxY;
	int altMinX, altMaxX, altMinY, altMaxY;

	MapElementBounds(OverlayState entry) {
		this.entry = entry;
	}
}
