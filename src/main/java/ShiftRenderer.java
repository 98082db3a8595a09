/** The loading-screen element of ShiftUtils' kind; its source carries no data the tree shows. */
final class ShiftRenderer implements Renderable {
	ShiftRenderer(ShiftUtils source) {
	}

	public final boolean isReady(int guard) {
		// Always ready, so loading never waits on this element.
		return true;
	}

	public final void prepare(byte guard) {
	}

	// What this element draws is unknown, so it draws nothing.
	public final void draw(boolean visible, byte guard) {
	}
}
