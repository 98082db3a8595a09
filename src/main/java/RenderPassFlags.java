/** Per-plane clip bounds (max z) of the scene, the current scene pass stamp, and the pool of large buffers. */
final class RenderPassFlags {
	static int[] clipMaxZ;
	static int flagMask;
	static byte[][] largeBuffers;
}
