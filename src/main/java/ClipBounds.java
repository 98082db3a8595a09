/**
 * Holds maxX, the inclusive right clip column that ClientUtils.drawClipped reads, and right.
 */
final class ClipBounds {
	static int maxX;
	static int right;
}
