final class ShadeTables {
	static int[][] splitFaceC = ShapeFaceSides.faces(2);
	// [shape][point]: the point belongs to the floor part
	static boolean[][] flatMask = ShapeFaceSides.pointMask(true);
}
