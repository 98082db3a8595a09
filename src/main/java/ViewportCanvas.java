/**
 * Holds one shared static view y value, zero until something assigns it.
 */
final class ViewportCanvas {
	static int viewY;
}
