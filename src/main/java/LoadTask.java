/**
 * Holds one shared archive reference, idx5, null until assigned.
 */
final class LoadTask {
	static OpcodeCache idx5;
}
