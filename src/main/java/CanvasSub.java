final class CanvasSub {
	static int screenSizeY;
}
