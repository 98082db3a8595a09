/** Per-key frame durations used to tween the NPC model being built. */
final class FrameTimings {
	static int[] animOffsets = new int[14];
}
