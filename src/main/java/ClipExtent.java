/**
 * Holds maxY, the inclusive bottom clip row that ClientUtils.drawClipped reads.
 */
final class ClipExtent {
	static int maxY;
}
