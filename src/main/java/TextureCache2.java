/** A world map label font: a game font with its metrics. */
final class TextureCache2 {
	/**
	 * Both are set once, at construction.
	 */
	final TextRenderer renderer;
	final CameraMap metrics;

	TextureCache2(TextRenderer renderer, CameraMap metrics) {
		this.renderer = renderer;
		this.metrics = metrics;
	}

	int getLineHeight() {
		return metrics.lineHeight;
	}

	/** Height above the baseline. */
	int getBaseHeight() {
		return metrics.padTop;
	}

	int getStringWidth(String text) {
		return metrics.measureString(-23728, text);
	}
}
