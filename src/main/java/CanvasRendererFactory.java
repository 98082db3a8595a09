import java.awt.Canvas;
import java.awt.Dimension;

final class CanvasRendererFactory {
	/** A buffer matching the canvas's current size; setIgnoreRepaint when asked, as the toolkit repaints it. */
	static final CanvasPainter createRenderer(Canvas canvas, boolean ignoreRepaint) {
		// The size is read once here, so a canvas resized later needs a new painter.
		if (ignoreRepaint) canvas.setIgnoreRepaint(true);
		Dimension size = canvas.getSize();
		return new CanvasPainter(canvas, size.width, size.height);
	}
}
