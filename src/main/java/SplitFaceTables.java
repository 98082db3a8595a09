/**
 * Holds one static two-dimensional int table, filled from ShapeFaceSides.faces(0) when the class
 * loads.
 */
final class SplitFaceTables {
	static int[][] splitFaceA = ShapeFaceSides.faces(0);
}
