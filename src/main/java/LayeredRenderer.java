/** Draws a LayeredSource loading bar: background box, then the loading percent filled. */
final class LayeredRenderer extends ComponentDrawer {
	LayeredRenderer(OpcodeCache packer, LayeredSource source) {
		super(source);
	}

	final void positionComponent(int guard, int x, int y, boolean draw) {
		if (draw)
			renderContext.C(x, y, entity.width, entity.height, entity.backgroundColor, 1);
	}

	final void updateLayout(int guard, boolean draw, int x, int y) {
		// The fill width is width * percent / 100, multiplied first so integer division loses
		// little. For example, width 200 at 45 gives 90.
		if (draw)
			renderContext.C(x, y, entity.width * StatusIndex.loadingPercent / 100, entity.height, entity.fillColor, 1);
	}

	// Colours only: nothing to load.
	public final void prepare(byte guard) {
	}

	public final boolean isReady(int guard) {
		return true;
	}
}
