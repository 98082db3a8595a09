/**
 * Shared flipped flag, a static boolean that is false until set.
 */
final class FlagState {
	static boolean flagFlipped;
}
