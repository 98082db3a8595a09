/**
 * Holds a shared int table, shapeC, built once by ShapeFaceSides.faces(2) when the class
 * initializes.
 */
final class TextureSets {
	static int[][] shapeC = ShapeFaceSides.faces(2);
}
