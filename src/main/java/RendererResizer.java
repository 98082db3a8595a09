/** Applies a new container size to the renderer's screen size. */
final class RendererResizer {
	static final void resizeRenderer(int unused) {
		PositionedTarget.updateScreenSize(100);
	}
}
