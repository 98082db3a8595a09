final class RenderStateHolder {
	// Root interface built for this frame by SceneBuilder.buildScene, null if none.
	static InterfaceDefinition[] cachedClips;
	static int screenSizeX;
}
