/**
 * Holds one shared static view x value, zero until something assigns it.
 */
final class ViewportHolder {
	static int viewX;
}
