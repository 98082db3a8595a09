/**
 * How much of the row highlight shows through: 0 opaque, 255 invisible.
 */
final class OverlayAlpha {
	static int overlayAlpha = 160;
}
