/**
 * Holds split floor counts, computed once by ShapeFaceSides.floorCounts when the class loads.
 */
final class NodeQueue {
	static int[] splitFloorCounts = ShapeFaceSides.floorCounts();
}
