final class FlatTables {
	// [shape][side]: a flat overlay of the shape covers that side
	static boolean[][] flatBlocked = ShapeFaceSides.coveredSides();
}
