/**
 * Holds one static boolean flag, smoothFlag, which starts out true.
 */
final class SmoothFlag {
	static boolean smoothFlag = true;
}
