/**
 * Holds one static int, clearCount, visible package-wide and starting at zero.
 */
final class ClearState {
	static int clearCount;
}
