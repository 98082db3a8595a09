/**
 * Holds one shared static int, localY, which starts at zero.
 */
final class ReportedCoords {
	static int localY;
}
