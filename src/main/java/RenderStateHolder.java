final class RenderStateHolder {
	// Interface array of the component whose drag was deferred this frame (drawn last by RenderTask.renderScene), null if none.
	static InterfaceDefinition[] cachedClips;
}
