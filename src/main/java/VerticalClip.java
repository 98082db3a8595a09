/**
 * Holds one shared static maximum y value, zero until something assigns it.
 */
final class VerticalClip {
	static int maxY;
}
