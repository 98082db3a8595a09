final class HoverAreaPool {
	/** A fresh hover area for this frame. */
	static HoverArea obtain(boolean reset) {
		// Each call allocates a new area, and none is reused.
		return new HoverArea();
	}
}
