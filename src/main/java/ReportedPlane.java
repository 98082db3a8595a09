/**
 * Holds the shared static plane value, an int that starts at zero.
 */
final class ReportedPlane {
	static int plane;
}
