/** Renderer switch: the minimap images the old toolkit built are dropped and rebuilt on the next pass. */
final class SceneReset {
	static final void reset(int guard) {
		MinimapRefreshController.requestHardRebuild("renderer switch");
	}
}
