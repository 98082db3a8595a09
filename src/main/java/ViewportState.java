final class ViewportState {
	/** The plane the scene was last synced for (compared with LogicalViewport.clientZ). */
	static int lastZ;
	/** Set when the viewport must be rebuilt on the next frame. */
	static boolean viewportRebuildPending;
}
