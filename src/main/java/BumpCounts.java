/**
 * Keeps a static int array that ShapeFaceSides.floorCounts fills at class load.
 */
final class BumpCounts {
	static int[] blendedFloorCounts = ShapeFaceSides.floorCounts();
}
