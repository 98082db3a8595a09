/**
 * Holds one static boolean, debugFlagA, shared client-wide; it starts false.
 */
final class DebugFlags {
	static boolean debugFlagA;
}
