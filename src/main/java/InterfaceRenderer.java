final class InterfaceRenderer {
	// Item (ItemDefinition) loader.
	static LocLoader locLoader;
	// Marker a cleared scene cache slot holds.
	static Object emptySlot = new Object();
	static int spriteFileId;
	static int renderCalls;
}
