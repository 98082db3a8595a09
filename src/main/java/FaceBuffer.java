/**
 * Shared values: the horizontal piece of the menu frame, the count of pending entries in
 * NoiseTextureGenerator.pendingEntries, and the local player's rights level.
 */
final class FaceBuffer implements Renderable {
	/** The loading screen's face element (its source, ConfigIndex12, holds no per-element data). */
	FaceBuffer(ConfigIndex12 source) {
	}

	/**
	 * Holds no data, so it is ready at once and prepare has nothing to do.
	 */
	public final boolean isReady(int guard) {
		return true;
	}

	public final void prepare(byte guard) {
	}

	/** A data-less face: the black background of the screen (colour not shown). */
	public final void draw(boolean visible, byte guard) {
		// Fills from 0,0 over the logical viewport's width and height, fully opaque.
		if (visible)
			ComponentDrawer.renderContext.C(0, 0, LogicalViewport.defaultWidth, LogicalViewportSize.initialCapacity, 0xff000000, 1);
	}

	static Sprite tileHorizontal;
	static int entryCount;
	static int rights;
}
