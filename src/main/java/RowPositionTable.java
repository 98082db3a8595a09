final class RowPositionTable {
	static int[] rowPositions;
}
