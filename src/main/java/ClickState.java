/**
 * Holds one static int, count, visible package-wide and starting at zero.
 */
final class ClickState {
	static int count;
}
