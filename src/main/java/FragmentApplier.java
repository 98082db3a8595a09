final class FragmentApplier {
	// puts a loc's ground fragment (its shadow) onto the ground of the level
	static final void apply(ConsoleBuffer fragment, byte level, int x, int z, Object unused) {
		// With no ground tables, or none for the level, nothing is drawn.
		SceneRenderer ground = SceneRendererArray.renderers == null ? null : SceneRendererArray.renderers[level];
		// Drawn only where canDrawAt allows; elsewhere it is skipped.
		if (ground != null && ground.canDrawAt(fragment, x, 0, z, 0, false))
			ground.drawTile(fragment, x, 0, z, 0, false);
	}
}
