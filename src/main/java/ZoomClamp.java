/** Smallest camera zoom. */
final class ZoomClamp {
	static int minZoom;
}
