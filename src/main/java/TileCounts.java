/**
 * Holds a shared int array built once by ShapeFaceSides.overlayCounts() when the class
 * initializes.
 */
final class TileCounts {
	static int[] blendedOverlayCounts = ShapeFaceSides.overlayCounts();
}
