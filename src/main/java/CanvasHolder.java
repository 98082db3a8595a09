import java.awt.Canvas;

/** The game canvas (made by client in the loader applet) and the renderer state built for it. */
final class CanvasHolder {
	static Canvas gameCanvas;
	static RendererState rendererState;
}
