/** Draws a PackedSource loading bar: the frame sprite, then the fill sprite stretched over the loading percent. */
final class PackedRenderer extends ComponentDrawer {
	private final OpcodeCache packer;
	private Sprite frame;
	private Sprite fill;

	PackedRenderer(OpcodeCache packer, PackedSource source) {
		super(source);
		this.packer = packer;
	}

	/**
	 * True only when both the frame group and the fill group are cached in packer, so prepare can
	 * load them.
	 */
	public final boolean isReady(int guard) {
		PackedSource source = (PackedSource) entity;
		return packer.isCached((byte) 0, source.frameId) && packer.isCached((byte) 0, source.fillId);
	}

	public final void prepare(byte guard) {
		PackedSource source = (PackedSource) entity;
		frame = renderContext.createFontBuffer(IndexedSprite.loadFirstSprite(packer, source.frameId), true);
		fill = renderContext.createFontBuffer(IndexedSprite.loadFirstSprite(packer, source.fillId), true);
	}

	/**
	 * Stretches the frame over the whole component, and draws nothing while prepare has not made
	 * it.
	 */
	final void positionComponent(int guard, int x, int y, boolean draw) {
		if (draw && frame != null)
			frame.drawScaled(x, y, entity.width, entity.height);
	}

	final void updateLayout(int guard, boolean draw, int x, int y) {
		// The fill width follows the loading percent: width 200 at 45 percent gives 90 pixels, and
		// 0 percent draws nothing.
		int filled = entity.width * StatusIndex.loadingPercent / 100;
		if (draw && fill != null && filled > 0)
			fill.drawScaled(x, y, filled, entity.height);
	}
}
