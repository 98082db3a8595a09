/**
 * Holds one shared static int, sentinel, which starts at -1 until changed.
 */
final class SelectionMarker {
	static int sentinel = -1;
}
