/**
 * Holds one static boolean, largeMenuHeader, shared client-wide; it starts false.
 */
final class DisplayOptions {
	static boolean largeMenuHeader;
}
