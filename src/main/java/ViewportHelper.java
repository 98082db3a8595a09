final class ViewportHelper {
	/** Loads an interface group that is being opened and sizes its top-level components to the viewport. */
	static final void refreshViewport(boolean notify, int group) {
		// A negative group, or one loadInterfaceGroup refuses, leaves the viewport as it is.
		if (group < 0 || !CameraState.loadInterfaceGroup(group, 0))
			return;
		OriginNode.updateScrollableChildren(-1, LogicalViewportSize.initialCapacity, ComponentRegistry.interfaceDefinitions[group], notify, (byte) -108, LogicalViewport.defaultWidth);
	}
}
