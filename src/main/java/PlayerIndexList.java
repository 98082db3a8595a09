final class PlayerIndexList {
	static int[] inScreenIndexes;
}
