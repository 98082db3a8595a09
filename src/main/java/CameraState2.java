/**
 * Holds two package-wide static ints, targetEntryCount and zoomLevel, both starting at zero.
 */
final class CameraState2 {
	static int targetEntryCount;
	static int zoomLevel;
}
