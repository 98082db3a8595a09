/** Per-key frame sets of the NPC model being built (ObjectDefinition.buildModel); one slot per key. */
final class ModelSlots {
	/**
	 * Fourteen slots, so keys run 0..13; shared by every build.
	 */
	static FrameSet[] slotModels = new FrameSet[14];
}
