final class InterfaceRenderer {
	// Item (LocDefinition) loader.
	static LocLoader locLoader;
	// Marker a cleared scene cache slot holds.
	static Object emptySlot = new Object();
	static int spriteFileId;
	// Interface array of the component whose drag was deferred this frame.
	static InterfaceDefinition[] interfaces;
	static int renderCalls;
}
