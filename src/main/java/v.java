/*
 * Wraps a native presenter for an AWT Canvas. The constructor passes the canvas and its current
 * size to ya, and present and paintDirtyRectangles call native code while holding the canvas tree
 * lock. The first render error is timestamped, later ones repaint the canvas, and once 30000 has
 * passed on the synced clock with no success in between, the error is rethrown.
 */
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Rectangle;

final class v extends LinkedNode implements NativeResource {
	long nativeid;
	private static boolean errorSeen = false;
	private static long firstErrorTime;
	Canvas canvas;

	final native void D(Canvas canvas, int width, int height);

	private final native void QA();

	final void dispose() {
		H(true);
		nativeid = 0L;
		canvas = null;
	}

	private final native void KA(int x, int y, int width, int height);

	private final void handleRenderError(Exception e) {
		if (!errorSeen) {
			firstErrorTime = SceneGridReset.getSyncedTime(0);
			errorSeen = true;
		} else if (SceneGridReset.getSyncedTime(0) - firstErrorTime >= 30000L)
			throw new RuntimeException(e.getMessage());
		else
			canvas.repaint();
	}

	@Override
	protected final void finalize() {
		if (nativeid != 0L)
			CallbackQueue.submit((byte) 89, this);
	}

	v(SoftwareRasterizer c, Canvas canvas) {
		this.canvas = canvas;
		Dimension d = canvas.getSize();
		ya(c, this.canvas, d.width, d.height);
	}

	final void present() {
		try {
			synchronized (canvas.getTreeLock()) {
				QA();
				// A success resets the error window, so the next failure is timestamped afresh.
				errorSeen = false;
			}
		} catch (Exception e) {
			handleRenderError(e);
		}
	}

	final void paintDirtyRectangles(Rectangle[] dirtyTiles, int count) {
		try {
			synchronized (canvas.getTreeLock()) {
				for (int i = 0; i < count; i++) {
					Rectangle rect = dirtyTiles[i];
					// Only the first count entries are read, and empty rectangles are skipped.
					if (rect.width > 0 && rect.height > 0)
						KA(rect.x, rect.y, rect.width, rect.height);
				}
				errorSeen = false;
			}
		} catch (Exception e) {
			handleRenderError(e);
		}
	}

	@Override
	public final native void H(boolean deferCobjLookup);

	private final native void ya(SoftwareRasterizer c, Canvas canvas, int width, int height);
}
