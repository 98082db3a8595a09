/**
 * Holds one shared flag, debugPrinted, which starts as false.
 */
final class UpdateFlags {
	static boolean debugPrinted;
}
