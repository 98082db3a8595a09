/** An item container: item id per slot (values, -1 empty) and the stack size per slot (counts). */
final class IntArrayEntry {
	int[] values;
	int[] counts;
}
