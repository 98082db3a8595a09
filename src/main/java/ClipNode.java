/**
 * Holds clipBottom, the inclusive last row that ClippedRenderer.drawClipped fills.
 */
final class ClipNode {
	static int clipBottom;
}
