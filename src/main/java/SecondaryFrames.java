/** Per-key secondary frame indices of the NPC model being built; -1 means none. */
final class SecondaryFrames {
	static int[] secondaryFrameIndices = new int[14];
}
