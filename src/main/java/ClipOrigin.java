/**
 * Holds minPlane, which ClientUtils.drawClipped uses as its top clip row.
 */
final class ClipOrigin {
	static int minPlane;
}
