/**
 * Scratch ARGB pixels of one 128 by 128 ground light texture.
 */
final class ScratchBuffers {
	static int[] argbScratch;
}
