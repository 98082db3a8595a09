/** A world map element placed in the view: its element id, world offset and screen position. */
final class OverlayState extends LinkedNode {
	int elementId;
	/** World x (startZ) and y (startX) of the element origin. */
	int startZ;
	int startX;
	/** Screen x and y of the element centre. */
	int endX;
	int regionFlags;
	boolean hovered;
}
