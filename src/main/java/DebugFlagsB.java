/**
 * Holds one static boolean, debugFlagB, shared client-wide; it starts false.
 */
final class DebugFlagsB {
	static boolean debugFlagB;
}
