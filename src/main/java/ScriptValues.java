/**
 * Holds the shared int array bufferValues, which stays null until something assigns it.
 */
final class ScriptValues {
	static int[] bufferValues;
}
