/**
 * Holds one shared static view width, zero until something assigns it.
 */
final class ViewportSizeHolder {
	static int viewWidth;
}
