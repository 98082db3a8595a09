/**
 * Holds a shared static int zoom, zero until assigned.
 */
final class MinimapZoom {
	static int zoom;
}
