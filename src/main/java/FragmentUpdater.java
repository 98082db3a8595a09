final class FragmentUpdater {
	// redraws a loc's ground fragment after its model changed
	static final void update(ConsoleBuffer fragment, byte level, int x, int z, Object unused) {
		SceneRenderer ground = SceneRendererArray.renderers == null ? null : SceneRendererArray.renderers[level];
		if (ground != null)
			ground.drawOverlay(fragment, x, 0, z, 0, false);
	}
}
