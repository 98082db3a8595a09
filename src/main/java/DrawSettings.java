/**
 * Fog offset added to 256 for the toolkit colour call of InactivePipeline.updateViewport.
 */
final class DrawSettings {
	static int drawOffset;
}
