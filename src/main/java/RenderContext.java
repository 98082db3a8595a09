/** Content type of the component that shows the side panel image. */
final class RenderContext {
	static int panelContentType = 1401;
}
