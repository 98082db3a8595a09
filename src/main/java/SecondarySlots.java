/** Per-key frame sets of the NPC model being built (ObjectDefinition.buildModel); one slot per key. */
final class SecondarySlots {
	static FrameSet[] secondarySlotModels = new FrameSet[14];
}
