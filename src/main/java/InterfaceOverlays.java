final class InterfaceOverlays {
	/** Draws the root components of the interface group opened inside a component, clipped to it. */
	static void drawOverlay(int y, int group, int clipLeft, int clipBottom, int clipRight, int clipTop, boolean load, int x,
			int rectSlot) {
		// With load set, a group that cannot be loaded yet draws nothing this frame.
		if (load && !CameraState.loadInterfaceGroup(group, 0))
			return;
		InterfaceDefinition[] definitions = ComponentRegistry.interfaceDefinitions[group];
		// Null until the group's definitions exist, so without load an unloaded group draws
		// nothing.
		if (definitions != null)
			InterfaceRenderer2.drawInterfaceTree(rectSlot, clipLeft, x, definitions, -79, -1, clipTop, clipRight, clipBottom, y);
	}
}
