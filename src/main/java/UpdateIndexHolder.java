final class UpdateIndexHolder {
	static int[] updateIndexes = new int[2048];
}
