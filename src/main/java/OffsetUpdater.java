/** Lays out the interface opened inside a component for the component's new size. */
final class OffsetUpdater {
	static final void update(int unused, int interfaceId, int height, int width, boolean modified) {
		InterfaceDefinition[] components = ComponentRegistry.interfaceDefinitions[interfaceId];
		// Interfaces that are not loaded yet have a null entry and are skipped.
		if (components != null)
			OriginNode.updateScrollableChildren(-1, height, components, modified, (byte) -108, width);
	}
}
