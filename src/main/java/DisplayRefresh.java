/** Forces a full repaint after the display mode changed. */
final class DisplayRefresh {
	static void reset(int guard) {
		GraphicsTransitionGate.requestInterfaceRedraw();
		// Marks every redraw region dirty so each is drawn again.
		for (int i = 0; i < RedrawTracker.dirtyFlags.length; i++)
			RedrawTracker.dirtyFlags[i] = true;
	}
}
