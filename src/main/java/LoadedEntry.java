/**
 * A loaded font: its renderer on the toolkit and its metrics.
 */
final class LoadedEntry {
	final TextRenderer font;
	final CameraMap metrics;

	LoadedEntry(TextRenderer font, CameraMap metrics) {
		this.font = font;
		this.metrics = metrics;
	}
}
