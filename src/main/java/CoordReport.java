/**
 * Holds one static boolean, pending, shared client-wide; it starts false until some code sets it.
 */
final class CoordReport {
	static boolean pending;
}
