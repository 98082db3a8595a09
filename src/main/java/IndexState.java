/**
 * Shared index pair: unsetIndex starts at -1, startIndex at zero.
 */
final class IndexState {
	static int unsetIndex = -1;
	static int startIndex;
}
