/**
 * Holds the screen x and y that HintRenderer.drawHint projects to.
 */
final class HintOffsets {
	static int[] offsets = new int[2];
}
