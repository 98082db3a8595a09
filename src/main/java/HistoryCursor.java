/**
 * A single shared static integer index, starting at zero.
 */
final class HistoryCursor {
	static int index;
}
