import java.awt.Canvas;

/** The plain Java2D canvas renderer: a CanvasPainter sized to the canvas. */
final class CanvasRendererFallback extends CanvasRenderer {
	CanvasPainter painter;

	final void initialise(Canvas canvas, int guard) {
		// Always ignores AWT repaints, so paint requests do not draw over the buffer.
		painter = CanvasRendererFactory.createRenderer(canvas, true);
	}
}
