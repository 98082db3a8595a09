/**
 * Holds one static int counter, zero until some code changes it.
 */
final class SpareState {
	static int spareCounter;
}
