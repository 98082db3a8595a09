/**
 * Per click-rectangle (EntityLabelCache.rectangles) redraw tables of the interface drawing:
 * dirtyRects = redraw this frame (copied from RedrawTracker.dirtyFlags), drawnRects = drawn and to
 * be copied to the screen, refreshedRects = minimap and compass areas refreshed.
 */
final class InterfaceRedrawFlagsAlt {
	/**
	 * All three tables have 100 entries, so rectangle indices must stay below 100.
	 */
	static boolean[] dirtyRects = new boolean[100];
	static boolean[] drawnRects = new boolean[100];
	static boolean[] refreshedRects = new boolean[100];
	/** Size is not known from the code: variable-length (short) frame. */
	static IncomingPacket incomingOpcode = new IncomingPacket(40, -2);
	static LinkedNode redrawNode;
}
