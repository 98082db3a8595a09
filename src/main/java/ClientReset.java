/** Renderer switch: the menu frame sprites are rebuilt by the new toolkit on the next menu draw (RenderModeController.drawOverlay). */
final class ClientReset {
	static final void reset(byte guard) {
		// All three are cleared together so that none of the previous toolkit's sprites is kept.
		TileBarSprites.tileSprite = null;
		CapSprites.startSprite = null;
		CapSprites.endSprite = null;
	}
}
