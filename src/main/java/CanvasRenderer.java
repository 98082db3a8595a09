import java.awt.Canvas;

/** Something that draws the software pixels onto a canvas, set up for that canvas first. */
abstract class CanvasRenderer {
	/**
	 * guard is not used by the shown implementation.
	 */
	abstract void initialise(Canvas canvas, int guard);
}
