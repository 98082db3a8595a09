/** Scene cache slots, reset to InterfaceRenderer.emptySlot by ObjectDefinition.clearSharedCaches; none are allocated yet. */
final class SceneSlots {
	/**
	 * The outer array has length 0, so any slot index throws until the array is replaced.
	 */
	static Object[][] cacheSlots = new Object[0][];
}
