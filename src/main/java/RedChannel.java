final class RedChannel {
	// Red of the constant combiner colour (HashTable.colorBlue has the blue).
	static int colorRed;
}
