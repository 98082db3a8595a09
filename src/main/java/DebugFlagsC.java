/**
 * Holds one static boolean, debugFlagC, shared client-wide; it starts false.
 */
final class DebugFlagsC {
	static boolean debugFlagC;
}
