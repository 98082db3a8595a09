final class ColorTableNode {
	// light colours by index, when a colour table is loaded
	static int[] colors;
}
